/*
 * Backs a form that creates or edits a subscriber for a user. formBackingObject fills an
 * EditSubscriberCommand from the session user and the request. When subscriberId is given, it
 * loads that subscriber and keeps a separate copy of its key fields as the old subscriber.
 * Otherwise, with a UserId, it starts a new subscriber named after the user. After binding,
 * onSubmit edits or adds depending on whether subscriberId is present again. It shows the form
 * again on a duplicate and otherwise redirects to the user's main page.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Subscribers;
import com.melnoto.profiler.domain.SubscribersId;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.profiler.web.command.EditSubscriberCommand;
import com.melnoto.security.User;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.DuplicateException;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class EditSubscriberController extends SimpleFormController implements ServerConstants
{
	
	private static final Log LOG=LogFactory.getLog("profiler");
	private UserManager userManager;
	/**
	 * A package-private instance field, not a constant; it is only read as the argument to
	 * getOutputTypes.
	 */
	int DUMMY_VALUE = -1;

	public UserManager getUserManager()
	{
		return userManager;
	}

	public void setUserManager(UserManager userManager)
	{
		this.userManager = userManager;
	}	
	
    
    /**
     * Override formBackingObject to provide an EditSubscriberCommand object.     
     * @param request The HttpServletRequest that probably contains the submission for the
     *        backing object.
     *        
     *              
     * @return Object The backing object that gets passed to onSubmit() as the "form parameter".
     * @throws Exception Any Exceptions that occur, including problems instantiating the backing object
     *         itself.          
     *        
     */        
    protected Object formBackingObject(HttpServletRequest request) throws Exception 
    {
    	if (LOG.isInfoEnabled())		
			LOG.info("Inside EditSubscriberController::formBackingObject");
    	
        // On a submit, Spring binds request parameters onto the command this method returns,
        // before onSubmit sees it.
        EditSubscriberCommand editSubscriberCmd = new EditSubscriberCommand();
        // getSession(true) creates a session if none exists, so user is null when no
        // sessionCurrentUser attribute is set; it is stored on the command as is.
        HttpSession session = request.getSession(true);
        User user = (User) session.getAttribute("sessionCurrentUser");

        editSubscriberCmd.setUser(user);               
        
        String userId = request.getParameter("UserId");
        String defaultName = null;
        if (LOG.isInfoEnabled())		
			LOG.info("Inside EditSubscriberController::formBackingObject and User id is " + userId);
        
        // When the manager returns null, only an error is logged and the command's output type
        // list is left unset.
        List outputs = userManager.getOutputTypes(DUMMY_VALUE);
        if(outputs==null)      
        {        	
        	LOG.error("EditSubscriberController::formBackingObject outputs is null");
        }
        else
        	{
        		editSubscriberCmd.setAllOutputTypes(outputs);
        	}
        
        editSubscriberCmd.setUserId(userId);
        
        String subscriberId = request.getParameter("subscriberId");
        // An empty subscriberId is handled like a missing one and falls through to the UserId
        // branch.
        if((subscriberId != null) && (subscriberId.length() > 0))      
        {
        	// A non-numeric subscriberId throws NumberFormatException here.
        	int SubscriberId = Integer.parseInt(subscriberId);
        	List res = userManager.getSubscriberBySubId(SubscriberId);   
        	
        	Iterator iter = res.iterator();  
        	if(res != null && !res.isEmpty())
        		{
        			// Only the first subscriber in the result is used.
        			Subscribers subscriber = (Subscribers)iter.next();
        			if(subscriber == null)
        			{
        				LOG.error("EditSubscriberController::formBackingObject Subscriber is null");
        			}
        			else
        			{
        				if (LOG.isDebugEnabled())		
        					LOG.debug("EditSubscriberController::formBackingObject Subscriber Name is " + subscriber.getId().getSubscriberName() +
        						" emailAdd: " + subscriber.getId().getEmailAddress());
        				
        				editSubscriberCmd.setSelectedSubscriber(subscriber);
        				
        				// The copy holds the prior name, email, ids and output id in a separate
        				// object, so later changes to the selected subscriber, such as from
        				// binding, do not alter the values handed to editSub.
        				SubscribersId sId = new SubscribersId();
        				sId.setSubscriberName(subscriber.getId().getSubscriberName());
        				sId.setEmailAddress(subscriber.getId().getEmailAddress());
        				sId.setSubscriberId(subscriber.getId().getSubscriberId());
        				
        				Subscribers s = new Subscribers();
        				s.setUserId(subscriber.getUserId());
        				s.setOutputId(subscriber.getOutputId());
        				s.setId(sId);
        				
        				editSubscriberCmd.setOldSub(s);
        			}
        		}        	     		        		      	
        }
        else if(userId != null)       
        {
        	// A non-numeric UserId throws NumberFormatException here. With neither subscriberId
        	// nor UserId, the command gets no selected subscriber.
        	com.melnoto.profiler.domain.User tempUser = userManager.getUserInfo(Integer.parseInt(userId));
        	editSubscriberCmd.setSelectedUser(tempUser);
        	if(tempUser != null)
        	defaultName = tempUser.getUserName();
        	
        	// Starts a new subscriber with an empty email and no subscriber id. Its name is the
        	// user's name, or null if the user was not found.
        	SubscribersId sId = new SubscribersId();
			sId.setSubscriberName(defaultName);
			sId.setEmailAddress("");
			
			Subscribers s = new Subscribers();
			s.setUserId(Integer.parseInt(userId));	
			s.setId(sId);
			
			editSubscriberCmd.setSelectedSubscriber(s);
        }
    
        if (LOG.isInfoEnabled())		
			LOG.info("Returning from EditSubscriberController::formBackingObject");
        
        return editSubscriberCmd;

    }  
    
    
    protected ModelAndView onSubmit(HttpServletRequest request,
            HttpServletResponse response, Object command, BindException errors)
    throws Exception 
	{		
        EditSubscriberCommand editSubscriberCmd = (EditSubscriberCommand)command;
		// userId is only used to build the redirect target.
		String userId = editSubscriberCmd.getUserId();			
		
		Subscribers sub = editSubscriberCmd.getSelectedSubscriber();
		String subscriberId=null;
		
		if(request.getParameter("subscriberId")!=null)
		{
			// Trimmed so that a value of only spaces counts as absent, which adds a new subscriber
			// instead of editing one.
			subscriberId = request.getParameter("subscriberId").trim();
		}
		try
		{
			if(subscriberId != null && subscriberId.length() > 0)      
	        {
				if(LOG.isDebugEnabled())
					LOG.debug("EditSubscriberController::onSubmit and subscriberId: " + subscriberId);
				
				// editSub receives the edited subscriber together with the copy of its earlier key
				// values made in formBackingObject.
				userManager.editSub(sub,editSubscriberCmd.getOldSub());
	        }
			else
				{
					if(LOG.isDebugEnabled())
						LOG.debug("EditSubscriberController::onSubmit subscriberId is null");
					
					userManager.addSub(sub);
				}									
		}
		catch (DuplicateException e)
		{
			   // A DuplicateException from either call becomes an error on errorSub, and the
			   // EditSubscriber view is shown again with the binding model. Any other exception
			   // propagates.
			   errors.rejectValue("errorSub","errorSub",e.getMessage());
			   return new ModelAndView("EditSubscriber",errors.getModel());			  
		}	
		
		// For UserId 7 this redirects to UserInfo.do?actionName=showMainPage&UserId=7.
		RedirectView redirect = new RedirectView("UserInfo.do?actionName=showMainPage&UserId="+ userId);
		return new ModelAndView(redirect);
	}
}
