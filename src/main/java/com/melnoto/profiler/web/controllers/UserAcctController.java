/*
 * Backs the user account form. referenceData supplies the startup-screen and role choices.
 * formBackingObject fills a UserAcctCommand with either a blank new user or the user named by
 * currentUserId together with their groups. onSubmit adds the user or saves the edits. The
 * currentUserId parameter decides create versus edit when the form is built, while onSubmit relies
 * on the accountState carried in the command. A duplicate login name redisplays the form with an
 * error and rebuilt group lists, and success redirects to the user info page for the saved id.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.domain.Groups;
import com.melnoto.profiler.domain.User;
import com.melnoto.profiler.domain.UserId;
import com.melnoto.profiler.managers.ServerSetupManager;
import com.melnoto.profiler.managers.UserManager;
import com.melnoto.profiler.web.command.UserAcctCommand;
import com.melnoto.profiler.web.support.SelectOption;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.ByteUtils;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.WebUserUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class UserAcctController extends SimpleFormController implements	ServerConstants {
	/**
	 * Logger object
	 */	
	private static final Log LOG = LogFactory.getLog("profiler");
	/**
	 * UserManager object
	 */
	private UserManager userManager;   
	/**
	 * getter for UserManager
	 * @return userManager
	 */    
	public UserManager getUserManager() {
		return userManager;
	}
	/**
	 * setter for UserManager
	 * @param userManager
	 */
	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}
	 /**
	 * Reference data method for UserAcctForm jsp
	 * @param request
	 * @return HashMap object with list of startupScreens and adminOptions
	 */
	protected Map referenceData( HttpServletRequest request ) throws Exception {
		// Creates a session if none exists before the form is shown. formBackingObject later reads
		// the logged-in user from it.
		request.getSession( true );
		List startupScreenList = new ArrayList();
		// Startup screen 10 is offered when creating a user, or when the edited user has isAdmin
		// 1. If getUserInfo returns null, it stays hidden.
		boolean addGSOption = false;
		if ( request.getParameter( "currentUserId" ) != null ) {
			User user = userManager.getUserInfo( Integer.parseInt( request.getParameter( "currentUserId" ) ) );
			if ( user != null ) {
				addGSOption = user.getIsAdmin() == 1;
			}
		}
		else {
			addGSOption = true;
		}
		Map startupScreens = WebUserUtils.getStartupScreenMap();
		Collection keys = startupScreens.keySet();
		for ( Iterator iter = keys.iterator(); iter.hasNext(); ) {
			Integer key = ( Integer ) iter.next();

			SelectOption so = new SelectOption();
			boolean addSelectOption = true;
			if ( key.intValue() == 10 && !( addGSOption ) ) {
				addSelectOption = false;
			}
			if ( addSelectOption ) {
				so.setLabel( ( String ) startupScreens.get( key ) );
				so.setValue( key.toString() );
				startupScreenList.add( so );
			}
		}
		Map adminOptions = new HashMap();
		List adminOptionsList = new ArrayList();

		// Role labels map to the string codes submitted with the form. Because this is a HashMap,
		// the options come out in hash order, not in insertion order.
		adminOptions.put( "Root Administrator", "1" );
		adminOptions.put( "Group Administrator", "3" );
		adminOptions.put( "User", "5" );
		adminOptions.put( "Read Only Administrator", "7" );
		adminOptions.put( "User - BU Monitor Only", "6" );

		Iterator i = adminOptions.keySet().iterator();
		while ( i.hasNext() ) {
			String key = ( String ) i.next();

			SelectOption so = new SelectOption();
			so.setLabel( key );
			so.setValue( String.valueOf( adminOptions.get( key ) ) );
			adminOptionsList.add( so );
		}
		Map referenceData = new HashMap();
		referenceData.put( "startupScreenOptions", startupScreenList );
		referenceData.put( "adminOptions", adminOptionsList );

		return referenceData;
	}

	/**
	 * Handler method to fill up the command bean with user information, to display on User Account page
	 * @param request
	 * @return UserAcctCommand object
	 */
	protected Object formBackingObject( HttpServletRequest request ) throws Exception {
		if ( LOG.isInfoEnabled() ) {
			LOG.info( "Inside UserAcctController::formBackingObject" );
		}
		UserAcctCommand usrCmd = new UserAcctCommand();
		HttpSession session = request.getSession( true );
		User currentUser = new User();
		UserId uId = new UserId();

		// These are blank defaults for a new account: not admin, empty login, password and name,
		// and startup screen 10.
		uId.setLoginName( "" );
		currentUser.setId( uId );
		currentUser.setIsAdmin( 0 );
		currentUser.setPassword( "" );
		currentUser.setUserName( "" );
		currentUser.setStartUpScreen( 10 );

		String currentUserId = null;
		List selgroups = new ArrayList();
		// This is the logged-in user from the session, which may not be the account being edited.
		com.melnoto.security.User user = ( com.melnoto.security.User ) session.getAttribute( "sessionCurrentUser" );

		usrCmd.setUser( user );
		usrCmd.setAccountState( "createAccount" );

		// In edit mode the user and their groups are loaded, and accountState is cleared so
		// onSubmit takes the save-edit branch.
		if ( request.getParameter( "currentUserId" ) != null ) {
			currentUserId = request.getParameter( "currentUserId" ).trim();
			currentUser = userManager.getUserInfo( Integer.parseInt( currentUserId ) );

			selgroups = userManager.getGroups( Integer.parseInt( currentUserId ) );
			usrCmd.setSelectedUserGroups( selgroups );
			usrCmd.setSelectedUserGroup( new ArrayList() );
			usrCmd.setAccountState( "" );
		}

		usrCmd.setCurrentUser( currentUser );

		List allGroups = new ArrayList();
		allGroups = userManager.getGroupSubGroups();

		List updatedallgroups = userManager.updateAllGrp( allGroups, selgroups );

		// updateAllGrp's result is used unless the selection is an empty list. In that case the
		// full group list is shown unchanged.
		if ( selgroups != null && selgroups.size() == 0 ) {
			usrCmd.setAllGroups( allGroups );
		}
		else {
			usrCmd.setAllGroups( updatedallgroups );
		}
		usrCmd.setIsbackupLicense(true);		
		usrCmd.setIssanLicense(true);
		
		// Keeping the loaded password in the command lets onSubmit tell whether the password field
		// was changed.
		usrCmd.setPassword( currentUser.getPassword() );
		ServerSetupManager serverSetupManager = ( ServerSetupManager ) SpringApplicationContext.getBean( "serverSetupManager" );
		// The ldapEnable server setting reaches the form as sspValue.
		String sspValue = serverSetupManager.getSSPValue( "ldapEnable" );
		usrCmd.setSspValue( sspValue );
		if ( LOG.isInfoEnabled() ) {
			LOG.info( "returning to UserAcct.jsp" );
		}
		return usrCmd;
	}

	/**
	 * Handler method to Save/Edit changes to database
	 * 
	 * @param request
	 * @param response
	 * @param command
	 *            (UserAcctCommand Bean)
	 * @param errors
	 *            (Spring to place the errors)
	 * @return ModelAndView (if error then UserAcct.jsp else goto
	 *         UserInfoController)
	 */
	protected ModelAndView onSubmit( HttpServletRequest request, HttpServletResponse response, Object command, BindException errors ) throws Exception {
		if ( LOG.isInfoEnabled() ) {
			LOG.info( "Inside UserAcctController::onSubmit" );
		}
		UserAcctCommand usrCmd = ( UserAcctCommand ) command;
		if ( usrCmd == null ) {
			if ( LOG.isInfoEnabled() ) {
				LOG.info( "usrCmd object is null" );
			}
		}
		User us = usrCmd.getCurrentUser();
		List selectedUserGroup = usrCmd.getSelectedUserGroup();
		int uId = 0;
		try {
			// The "createAccount" state is set by formBackingObject only when no currentUserId was
			// given.
			if ( usrCmd.getAccountState().equalsIgnoreCase( "createAccount" ) ) {
				uId = userManager.addUser( us, selectedUserGroup,usrCmd.getEmail() );
				if ( LOG.isDebugEnabled() ) {
					LOG.debug( "Added user with userId: " + uId );
				}
			}
			else {
				// The password is hashed only when the submitted value is neither the fixed mask
				// string nor equal, ignoring case, to the password loaded into the command. It is
				// then MD5-digested and stored as a hex string.
				if ( !us.getPassword().equals( "*************************" ) ) {
					if ( !us.getPassword().equalsIgnoreCase( usrCmd.getPassword() ) ) {
						MessageDigest md = MessageDigest.getInstance( "MD5" );
						byte[] resultBytes = md.digest( us.getPassword().getBytes() );
						String psswd = ByteUtils.createHexString( resultBytes );
						us.setPassword( psswd );
					}
				}

				userManager.saveEditUser( us, selectedUserGroup );				
				uId = us.getId().getUserId();
				if ( LOG.isDebugEnabled() ) {
					LOG.debug( "Edited user with userId: " + uId );
				}

				com.melnoto.security.User loggedInUser = ( com.melnoto.security.User ) request.getSession().getAttribute( "sessionCurrentUser" );
				// If the edited account is the logged-in one, the session copy is reloaded so the
				// changes apply to the current session.
				if ( loggedInUser.getUserId() == uId ) {
					loggedInUser = SecurityMetaData.getUser( uId );
					request.getSession().setAttribute( "sessionCurrentUser", loggedInUser );
				}
			}
		}
		catch ( DuplicateException e ) {
			// The error is bound to the login name field. The submitted group ids are then turned
			// back into Groups objects so the form redisplays with the same selection.
			errors.rejectValue( "currentUser.id.loginName", "loginName", e.getMessage() );
			List selGroups = new ArrayList();
			if ( selectedUserGroup != null ) {
				for ( int i = 0; i < selectedUserGroup.size(); i++ ) {
					String grpName = ( String ) selectedUserGroup.get( i );
					Groups grp = userManager.getGroup( Integer.parseInt( grpName ) );
					selGroups.add( grp );
				}
			}
			usrCmd.setSelectedUserGroup( selGroups );
			List allgroups = userManager.getGroupSubGroups();
			List updatedallgroups = userManager.updateAllGrp( allgroups, selGroups );
			if ( selGroups.size() == 0 ) {
				usrCmd.setAllGroups( allgroups );
			}
			else {
				usrCmd.setAllGroups( updatedallgroups );
			}
			// errors.getModel() carries the command and the binding errors. referenceData is added
			// again because this view is built by hand and would otherwise lack the option lists.
			ModelAndView mav = new ModelAndView( "UserAcct", errors.getModel() );

			mav.addAllObjects( referenceData( request ) );
			return mav;
		}
		// uId holds the id returned by addUser or the edited user's own id.
		return new ModelAndView( new RedirectView( "UserInfo.do?actionName=showMainPage&UserId=" + uId ) );

	}
}
