/*
 * Backs a form that sends a referral email. formBackingObject prefills an Email command with a
 * subject and body built from message-source keys and ServerInfo values for the request locale.
 * onSubmit mails the command's recipient from the contact address, returning the form view with
 * the failure as an error if sending throws, or the success view carrying an "email.success"
 * message.
 */
package com.melnoto.profiler.web.controllers;

import com.melnoto.domain.Email;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.MailSender;
import com.melnoto.utils.ServerInfo;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.mail.MailException;
import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ReferController extends SimpleFormController implements ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");

	/**---------------------------------- protected and private methods ----------------------------------*/
	
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		LOG.debug("create email command object");
		Email cmd = new Email();
		// Both texts come from the helpers below, formatted for the browser's locale.
		cmd.setMessage(getEmailBody(request.getLocale()));
		cmd.setSubject(getEmailSubject(request.getLocale()));
		return cmd;
	}

	protected ModelAndView onSubmit(Object command, BindException errors) throws Exception {
		LOG.info("refer a friend form submitted.");
		Email cmd = (Email)command;
		if(cmd != null) {
			MailSender ms = new MailSender();
			try {
				LOG.debug("sending refer email.");
				// The subject and body actually sent are rebuilt here for the locale held by
				// LocaleContextHolder; only the recipient address comes from the submitted
				// command.
				Locale locale = LocaleContextHolder.getLocale();
				ms.send(new String[] {cmd.getToAddress()}, ServerInfo.getContactEmail(), getEmailSubject(locale), getEmailBody(locale));
			} catch ( MailException e) {
				LOG.error(e.getMessage(), e);
			  // The cause's localized text serves as both error code and default message, so it
			  // displays even without a matching message key.
			  errors.reject(e.getMostSpecificCause().getLocalizedMessage(), 
			  		e.getMostSpecificCause().getLocalizedMessage());
          return new ModelAndView(getFormView(), errors.getModel());
			}
		}
	
		// reject carries the success key as a global message into the model that the success view
		// receives.
		errors.reject("email.success");
		return new ModelAndView(getSuccessView(), errors.getModel());
	}
	
  private String getEmailBody(Locale locale){
    if ( LOG.isDebugEnabled() ){
      LOG.debug("ProductName="       + ServerInfo.getProductName()        + 
                ", CompanyShortName=" + ServerInfo.getCompanyShortName()   + 
                ", EvaluationUrl="    + ServerInfo.getEvaluationUrl()      +
                ", CompanyLongName="  + ServerInfo.getCompanyLongName()    +
                ", ContactEmail="     + ServerInfo.getContactEmail()       + 
                ", CompanyPhoneNumber=" + ServerInfo.getCompanyPhoneNumber() );
    }
	 	// Placeholders 0 to 5 of refer.email.message receive, in order, product name, company
	 	// short name, evaluation URL, company long name, contact email and phone number.
	 	return getMessageSourceAccessor().getMessage(
	 	        "refer.email.message", new Object[]{
 	            ServerInfo.getProductName()        , 
	 	          ServerInfo.getCompanyShortName()   , 
	 	          ServerInfo.getEvaluationUrl()      ,
	 	          ServerInfo.getCompanyLongName()    ,
	 	          ServerInfo.getContactEmail()       ,
	 	          ServerInfo.getCompanyPhoneNumber() 
	 	        }, locale);
	 	  
  }
  
  private String getEmailSubject(Locale locale){
	 	// Here placeholder 0 is the company short name and 1 the product name.
	 	return getMessageSourceAccessor().getMessage(
      "refer.email.subject", new Object[]{
        ServerInfo.getCompanyShortName()   , 
        ServerInfo.getProductName() 
      }, locale);
  }
}
