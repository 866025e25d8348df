package com.melnoto.servlets;

import com.melnoto.domain.Group;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.SimpleEncryptDecrypt;
import com.melnoto.profiler.managers.PhoneHomeManager;
import com.melnoto.profiler.managers.ServerSetupManager;
import com.melnoto.security.Loginattempt;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.CryptUtils;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.InvalidLicenseException;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.TreeRefreshTime;
import com.melnoto.utils.WinEventLogNotifer;
import com.melnoto.utils.license.LicenseInfo;
import com.melnoto.utils.license.LicenseUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.ldap.BadLdapGrammarException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.GrantedAuthorityImpl;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;
import org.springframework.security.ldap.search.FilterBasedLdapUserSearch;

/**
 * Login servlet - this is the controller for the login jsp. This class authenticates a user
 * when the Login servlet receives a loginState != null (when user clicks on the Login.jsp pg).
 * 
 * JSP's using this servlet - Login.jsp
 */
public class LoginServlet extends HttpServlet implements ServerConstants {

	private static final long serialVersionUID = 1L;

		private static final Log LOG = LogFactory.getLog("profiler");

      /**
       * doGet - review doPost
       */
      protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
            
        	try {
        		// Call the handle request method
                handleRequest(request, response);
                
            }
            catch (Exception e) {
                
        	          String url = "/jsp/error.jsp";  	
        	          
        	          request.setAttribute("exception", e);
        	          ServletContext context = getServletContext();
                      RequestDispatcher rd = context.getRequestDispatcher(url);
                      rd.forward(request, response);
            }
    }

      /**
       * doPost - handles the request the same way as doGet; any exception
       * forwards to the error page.
       */
      protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
            
        	try {
        		// Call the handle request method
                handleRequest(request, response);
                
            }
            catch (Exception e) {
                
        	          String url = "/jsp/error.jsp";  	
        	          
        	          request.setAttribute("exception", e);
        	          ServletContext context = getServletContext();
                      RequestDispatcher rd = context.getRequestDispatcher(url);
                      rd.forward(request, response);
            }
    }
      
      
      /**
       * init handleRequest - Logic is as follows.  If the mysql db is up and running, the loginState will
       * be set to 'checkLogin'.  The system will then validate the user against
       * Spring Security Authentication. If the user is a LDAP type user, then a
       * Valid user password will be set to a random value.  When a user is authenticated 
       * using LDAP, then the user's password is not checked.  After this, the screen
       * will forward to TreeMenuFrameServlet.  If the user is not authenticated, then
       * the screen will forward back to Login.jsp.
       * @param request
       * @param response
       * @throws ServletException
       * @throws IOException
       * @throws NoSuchAlgorithmException 
       * @throws SQLException 
       * @throws Exception 
       */
      public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, SQLException, NoSuchAlgorithmException, Exception {
        
            HttpSession session = request.getSession(true);
            
            String loginState = request.getParameter("loginState");
            String phState = request.getParameter("phState");
            if (LOG.isDebugEnabled()) {
            	LOG.debug("loginState: " + loginState);
            }
            
            // check the evalution license fields and whether user has dismissed the evaluation/expired license messages
            Map<String, List<LicenseInfo>> licInfo = null;
            boolean dismissEvalMsg=false;
            boolean dismissExpMsg=false;
            try {
                LicenseUtils licenseUtils = LicenseUtils.getInstance();
            	licInfo = licenseUtils.getLicenseInformation();
            	dismissEvalMsg=licenseUtils.isEvalMessageDismissed(licInfo.get("evaluation"));
            	dismissExpMsg=licenseUtils.isExpMessageDismissed(licInfo.get("showExpiredWarning"));
            } catch (Exception e1) {
            	LOG.error(e1);
            }
            
            request.setAttribute("licenseInfo", licInfo);
            request.setAttribute("dismissEvalMsg", dismissEvalMsg);
            request.setAttribute("dismissExpiredMsg", dismissExpMsg);
            
            try {
               if (isMysqlRunning()) {
                    
                    //check if they are logging out
                    if (loginState != null && loginState.equals("logOut")) {
                          
                                session.invalidate();
                                loginState = null;
                             
                                if (LOG.isDebugEnabled()) {
                                      LOG.debug("Current User and License obj has been removed from session....");
                                }
                             
                                // set this in the request
                                request.setAttribute("isDefaultPasswordForAdmin", SecurityMetaData.isDefaultPasswordForAdmin());
                                LOG.info("Spring Security for current user is set to unauthenticated.");
    							// clear the spring security authentication.
    							SecurityContextHolder.getContext()
    									.setAuthentication(null);
    							
                                // once successfully removed from the session, redirect them to the Login page
                                String url = "/jsp/Login.jsp";  
                                ServletContext context = getServletContext();
                                RequestDispatcher rd = context.getRequestDispatcher(url);
                                rd.forward(request, response);  
    						return;
                                }
                    
                    
                    //check if they are trying to login to the system
                    if (loginState != null && loginState.equals("checkLogin")) {
                          
                    	          //retrieve the username and the password from the page
                                String loginDomain = request.getParameter("domain");
                                String loginName = request.getParameter("loginName");
                                String password = request.getParameter("password");                                
                                String redirectUrl= request.getParameter("redirectUrl");
                                String orionStmSettingsUrl = request.getParameter("orionStmSettingsUrl");
                                boolean framed = Boolean.parseBoolean(request.getParameter("framed"));
                                boolean hashed = Boolean.parseBoolean(request.getParameter("hashed"));
                                                                
                                //redirected logins send an encrypted password unless it is already hashed
                                if(redirectUrl!=null && !hashed){
                                	   
                                	    password = SimpleEncryptDecrypt.decrypt(password);
                                	    
                                	    
                                }// end if
                                
                                try 
        						{
        							// set up Spring Security Authentication/Authorization
        							springAuthenticate(loginDomain, loginName, password);
        						} catch (AuthenticationException authenticationException) {
        							LOG.error("AuthenticationException: " + authenticationException.getMessage());
        							request.setAttribute("ErrorMessage","Login Failed.  Please try again.");
									request.setAttribute("isDefaultPasswordForAdmin", SecurityMetaData
											.isDefaultPasswordForAdmin());
        							String url = "/jsp/Login.jsp";  	          
        							ServletContext context = getServletContext();
        							RequestDispatcher rd = context.getRequestDispatcher(url);
        							rd.forward(request, response);
									return;
        						} catch (BadLdapGrammarException ldapException) {
        							LOG.error("AuthenticationException: " + ldapException.getMessage());
        							request.setAttribute("ErrorMessage","LDAP exception, check LDAP configuration.");
        							String url = "/jsp/Login.jsp";  	          
        							ServletContext context = getServletContext();
        							RequestDispatcher rd = context.getRequestDispatcher(url);
        							rd.forward(request, response);
        							return;
        						}

        						// Check to see if the user who logged in is valid
        						// in the database

                                User currentUser = SecurityMetaData.checkLogin(loginName, password, hashed);
                                
                                // an LDAP user is looked up by login name instead of
                                // by the password check
                                if (isLdapUser(loginName)) {
                               
                                	currentUser = SecurityMetaData.getUser(SecurityMetaData.getUserId(loginName));
                                	                           
            } // end if
                                
        						if (currentUser != null) {
        							session.invalidate();
        							session = request.getSession(true);
                                	
									session.setAttribute("autoLoginStartup",
											"true");
        							session.setAttribute("lastRefreshTime",""+TreeRefreshTime.getRefreshTime());
        							                                      
        							String continueToJsp = "true";
                                      
        								session.setAttribute("sessionCurrentUser", currentUser);
                                      
                                      if (LOG.isDebugEnabled())
                                            LOG.debug("currentUser has been set in the session.");
                                      
                                      session.setAttribute("continue", continueToJsp);
                                      String url = "/TreeMenuFrameServlet";
                                      if(currentUser.getIsAdmin() == Integer.parseInt("6")){
                                    	  url = "/BackupMonitorServlet?state=frame";
                                      }                                      
	                                    if(redirectUrl!=null){
	                                    
	                                    	
	                                  		//framed: pass the request parms on to the redirect url
	                                      	//otherwise forward straight to the redirect url, unless it lies in WEB-INF or META-INF
	                                      	if(framed){
	                                      		
	                                      		StringBuilder sb = new StringBuilder(redirectUrl);
	                                      		sb.append("?");
	                                      		
												Enumeration<String> paramEnum = request.getParameterNames();
												while (paramEnum.hasMoreElements()) {
													
													String key  = paramEnum.nextElement();
													
													sb.append(key).append("=")
													.append(request.getParameter(key))
													.append("&");
												}//end while
	                                        
												sb.deleteCharAt(sb.length()-1);
	                                      		
	                                        	request.setAttribute("startUpScreen",sb.toString());
                                      		
	                                      	} else if (!PathUtils.isInsideWebInf(redirectUrl)) {
	                                      		url = redirectUrl;
	                                      	}
                                      }
        						
        							ServletContext context = getServletContext();
        							RequestDispatcher rd = context.getRequestDispatcher(url);
        							rd.forward(request, response);
        							return;
                                      
                                }
                                //this means the user has failed the login
                                else{
                                	
                                		          //this is a normal login attempt
                                		          //if the redirect is null
                        						if (redirectUrl==null) {
                        							
                        							// for log attempt
                        							long time = System.currentTimeMillis();
                        							Loginattempt loginattempt = new Loginattempt(time,loginName,"");
                        							SecurityMetaData.addLogin(loginattempt);
                        							
                        							// write to windows event log
                        							String szTemp = 
                        								ServerSetupMetaData.getSSPValue("ssTrackInvalidLoginInWinEvLog");
                        							if ((szTemp != null) && ("true".equalsIgnoreCase(szTemp)))
                        								WinEventLogNotifer.reportInvalidLoginAttempt(loginName);
                        							
                        							request.setAttribute("ErrorMessage",
                        									"Login Failed. Please try again.");
                        							request.setAttribute("isDefaultPasswordForAdmin", SecurityMetaData.isDefaultPasswordForAdmin());
                        							String url = "/jsp/Login.jsp";  	          
                        							ServletContext context = getServletContext();
                        							RequestDispatcher rd = context.getRequestDispatcher(url);
                        							rd.forward(request, response);
                        							return;
                        							
                        						} else {//this is a login attempt from the redirct login page
                        							
                        							//put this variable back out to the page again.
                        							request.setAttribute("orionStmSettingsUrl", orionStmSettingsUrl);
                        							
                        							String url = "/jsp/RedirectLoginError.jsp";  	          
                        							ServletContext context = getServletContext();
                        							RequestDispatcher rd = context.getRequestDispatcher(url);
                        							rd.forward(request, response);
                        							return;
                        						}
                                      
                                }//end if
                                
                    } //end if
                    
                    //we don't have a login state or a call from the phone home page
        			else if (phState!=null && phState.equals("checkPhPage")){
                        
                        String email = request.getParameter("phEmail");
                        String url = "/jsp/PhoneHome.jsp";
                        
                        //this means that they have entered an email address
                        if(email!=null && email.length()>0){
                        	
                        	request.setAttribute("isDefaultPasswordForAdmin", SecurityMetaData.isDefaultPasswordForAdmin());
                        	url = "/jsp/Login.jsp";
                        	
                        	try {
								PhoneHomeManager.setPhoneHomeKey();
								PhoneHomeManager.registerEvalUserInfo(email);
                        	} catch(Exception e){
                        		LOG.error("Exception while registering evaluation user information: ",e);
                        	}
                        
                        }// end if
                        ServletContext context = getServletContext();
                        RequestDispatcher rd = context.getRequestDispatcher(url);
                        rd.forward(request, response);
                        
                        
                    }   //we don't have a login state
                    else {
                          request
									.setAttribute("isDefaultPasswordForAdmin", SecurityMetaData
											.isDefaultPasswordForAdmin());
						String url = "/jsp/Login.jsp";
						
						//check the email stuff before we forward to the login page
						if(licInfo!=null && licInfo.get("commercial").size()==0 && !PhoneHomeManager.getPhoneHomeKeyValue()){
							url = "/jsp/PhoneHome.jsp";
						}
						
                        ServletContext context = getServletContext();
                        RequestDispatcher rd = context.getRequestDispatcher(url);
                        rd.forward(request, response);
                   
                    }//end if-else
                
                    
                }//endif
              //this means that we are trying to login but mysql is not running
                else{
                                                  
                	        session.removeAttribute("sessionCurrentUser");
                            session.removeAttribute("sessionLicense");
                            
                            request.setAttribute("MySqlErrMessage","4319");
                            String url = "/jsp/Login.jsp";
                            ServletContext context = getServletContext();
                            RequestDispatcher rd = context.getRequestDispatcher(url);
                            rd.forward(request, response);
                
                }//end if-else
            } catch(InvalidLicenseException e){

				int errorCode = e.getErrorCode();
				LOG.error("License Failed ErrorCode after "
						+ loginState + ": " + errorCode);

				session.removeAttribute("sessionCurrentUser");
				session.removeAttribute("sessionLicense");

				String errMessage = InvalidLicenseException.getLicenseErrorMsg(errorCode, LICENSE_EMAIL);
				request.setAttribute("LicenseErrorMessage", errMessage);
				request.setAttribute("ERRCODE", String.valueOf(errorCode));

				String url = "/jsp/Login.jsp";
				ServletContext context = getServletContext();
				RequestDispatcher rd = context.getRequestDispatcher(url);
				rd.forward(request, response);				
                
			}
    }

      
      /**
       * Checks to see if mysql is up and running and available
       * 
       * @return true if mysql is available, false - otherwise
       */
      private boolean isMysqlRunning(){
            boolean status = true;
            
            try {
                  JdbcTemplate jdbcTemplate = new JdbcTemplate((DataSource)SpringApplicationContext.getBean("dataSource"));
                  jdbcTemplate.queryForList("SELECT * FROM devices WHERE 1 = 0");
            
            } catch(DataAccessException e){
                  LOG.error(e.getMessage(), e);
                  status = false;
            }
            
            return status;
            
      }//end method
      
      /**
       * Sets the password of an authenticated LDAP user to a random value, creating
       * the user if it does not exist yet.
       * @param _loginName
       */
      private void setAuthenticatedUserPassword(String _loginName) throws DuplicateException {
            //create a password
            String password = new BigInteger(130, new SecureRandom()).toString(32);
            
            User user = null;
            List groupList = null;
            String email = null;
            
            try {
            	// check if user exists, if not, then create a new user
            	int userId = SecurityMetaData.getUserId(_loginName);
            	user = SecurityMetaData.getUser(userId);
            	if (user == null) {
                    user = new User(
                    				_loginName,
                    				getLdapAttribute(_loginName, "displayName"),
                    				password, 
                    				1, 
                    				0,
                    				0,
                                    1,
                                    0,
                                    0,
                                    0,
                                    0,
                                    0,
                                    0,
                                    0);
            		// check to see if the email exist
            		email = getLdapAttribute(_loginName, "@YourComany.com");
                	// create a new ldap user
                	SecurityMetaData.addUser(user, new String[]{}, email);
        			LOG.info("New Ldap user, " + _loginName + " added to server.");            	            	
            	} else {
            		user.setPassword(password);
            		groupList = SecurityMetaData.getGroups(userId);
            		if (!groupList.isEmpty()) {
						String[] selectedGroups = new String[groupList.size()];
						Iterator it = groupList.iterator();
						int i = 0;
						while (it.hasNext()) {
							selectedGroups[i] = String.valueOf(((Group) it.next()).getGroupId());
							if (LOG.isDebugEnabled()) {
								LOG.debug("User, " + user.getLoginName() + " belongs to group id " + selectedGroups[i].toString());
							}
							i++;
						}
						// save the user's password and group information
						SecurityMetaData.saveEditUser(user, selectedGroups);
            		} else {
						SecurityMetaData.saveEditUser(user, new String[]{});
            		}
            		if (LOG.isDebugEnabled()) {
            			LOG.debug("Saving user, " + user.getLoginName() + "'s password and resetting group information.");
            		}
            	}
            }
            catch(NoSuchAlgorithmException e){
                  LOG.error(e.getMessage(), e);
            }
            
      }//end method
      
	  private String getLdapAttribute(String userName, String ldapAttribute) {
		  return userName + "-" + ldapAttribute;
	  }
      
      /**
    	 * @return an array of GrantedAuthority
    	 */
    	private GrantedAuthority[] getDefaultGrantedAuthorities() {
    		GrantedAuthority grantedAuthority1 = new GrantedAuthorityImpl(
    				"IS_FULLY_AUTHENTICATED");
    		GrantedAuthority grantedAuthority2 = new GrantedAuthorityImpl(
    				"ROLE_AUTHENTICATED");
    		GrantedAuthority grantedAuthority3 = new GrantedAuthorityImpl(
    				"ROLE_ANONYMOUS");
    		GrantedAuthority[] grantedAuthorityArray = { grantedAuthority1,
    				grantedAuthority2, grantedAuthority3 };
    		return grantedAuthorityArray;
    	}
      
      
    	/**
    	 * authenticate - this method sets a user's password to a random value if 
    	 * you are a LDAP user and authenticated against LDAP DSE
    	 * 
    	 * @param _loginDomain
    	 * @param _loginName
    	 * @param _passWord
    	 * @throws Exception
    	 */
    	private void springAuthenticate(String _loginDomain, String _loginName,
    			String _passWord) throws Exception {
    		if (LOG.isDebugEnabled()) {
    			LOG.debug("authenticate parms  _loginDomain: " + _loginDomain
    					+ " _loginName: " + _loginName);
    		}
    	
    		// get the roles for all users, they all have similar 
    		// roles
    		GrantedAuthority[] grantedAuthorityArray = getDefaultGrantedAuthorities();
    		// create an arrayList of grantedAuthorities
    		Collection<GrantedAuthority> roles = new ArrayList<GrantedAuthority>(
    				Arrays.asList(grantedAuthorityArray));
    		LOG.info("Authenticating user, " + _loginName);
    
    		// only continue if we are using LDAP
    		if (!isLdapUser(_loginName))
    				return;
    		
    			// create authentication object for Spring Security authentication
    			// process
    			UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(
    					_loginName, _passWord, roles);
    			
    			if (LOG.isDebugEnabled()) {
    				LOG.debug("Authentication object before being authenticated: "
    						+ token.toString());
    			}
    
    			// using the LdapAuthenticationProvider Class
    			Authentication authentication = setupAuthenticationObjectsAndAuthenticate(token);
    						
    			if (LOG.isDebugEnabled()) {
    				LOG.debug("Authentication object after being authenticated: "
    					+ authentication.toString());
    			}
    
    			// if already authenticated and user is an LDAP user,
    			// reset the password for existing users or
    			// create new users if existing user does not exist
    			if (authentication.isAuthenticated()) {
    				if (LOG.isDebugEnabled()) {
    					LOG.debug("User, " + _loginName
    						+ "  is Authenticated");
    				}
    				// set the user password to a random value
    				setAuthenticatedUserPassword(_loginName);
    			}
    				
    	}

    	/**
    	 * @param _loginName
    	 * @return boolean if LdapEnable is true then check the user
    	 *         name of the person logging in is an LDAP user Admin is not,
    	 *         even if LDAP user This will allow the server to handle the only
    	 *         user account that will exist on the server when LDAP is
    	 *         enabled.
    	 */
    	private boolean isLdapUser(String _loginName) {
    		// see if current user is ldap user
    		ServerSetupManager serverSetupManager = (ServerSetupManager) SpringApplicationContext
    				.getBean("serverSetupManager");
    		// check that ldap is enable and is not the server admin
    		return (serverSetupManager.getSSPValue("ldapEnable")
    				.equalsIgnoreCase("true") && !_loginName
    				.equalsIgnoreCase("admin"));
    	}
    
	/**
	 * This method authenticates the user, given 
	 * that we are using the Spring Ldap Authentication Provider Class, which handles
	 * the connection to the Ldap server above.  This method looks up the userName, 
	 * compared using the ldapUserSearchFilter name in applicationContext file, 
	 * ldapFilterBasedLdapUserSearchSearchFilter field. 
	 * 
	 * @param authentication
	 * @return Authentication - user's authentication
	 * @throws Exception
	 */
	protected Authentication setupAuthenticationObjectsAndAuthenticate(
			Authentication authentication) throws Exception {
	
		// the properties of
		// LdapAuthenticationProvider and
		// BindAuthenticator are dynamic and are saved in the
		// server_setup_properties table.
		ServerSetupManager serverSetupManager = (ServerSetupManager) SpringApplicationContext
				.getBean("serverSetupManager");
	
		// Now create org.springframework.security.ldap.DefaultSpringSecurityContextSource
		// instance to represent the Ldap server
	
		DefaultSpringSecurityContextSource defaultSpringSecurityContextSource = new DefaultSpringSecurityContextSource(
				serverSetupManager.getSSPValue("ldapServerURL").trim());
	
		// ldap server manager DN
		defaultSpringSecurityContextSource
				.setUserDn(serverSetupManager
						.getSSPValue("ldapServerManagerDN"));
	
		// get password encrypted
		String encryptedPasswordString = serverSetupManager
				.getSSPValue("ldapServerManagerPassword");
	
		String pwd = com.melnoto.utils.CryptUtils.decrypt(encryptedPasswordString);
	
		if (LOG.isDebugEnabled()) {
			LOG.debug("Authenticating using DN Manager password from server setup.");
		}
	
		// usually be a valid Ldap user in the directory with read and search
		// permission
		defaultSpringSecurityContextSource.setPassword(pwd);
	
		// Spring uses this method to configure anything that wasn't injected.
		defaultSpringSecurityContextSource.afterPropertiesSet();
	
		if (LOG.isDebugEnabled()) {
			LOG.debug("Authenticating using ldapFilterBasedLdapUserSearchSearchBase: "
					+ serverSetupManager
							.getSSPValue("ldapFilterBasedLdapUserSearchSearchBase"));
			LOG.debug("Authenticating using ldapFilterBasedLdapUserSearchSearchFilter: "
					+ serverSetupManager
							.getSSPValue("ldapFilterBasedLdapUserSearchSearchFilter"));
		}
	
		// Now create a org.springframework.security.ldap.search.FilterBasedLdapUserSearch
		// instance to provide the authentication strategy in attempting to find
		// userName in the directory. The first value
		// will be the search-base name and the second the ldap
		// search filter to be applied with the DefaultSpringSecurityContextSource object
		// (which is the Ldap server connection strategy which
		// we will be implementing above.
		FilterBasedLdapUserSearch ldapUserSearch = new FilterBasedLdapUserSearch(
				serverSetupManager
						.getSSPValue("ldapFilterBasedLdapUserSearchSearchBase"),
				serverSetupManager
						.getSSPValue("ldapFilterBasedLdapUserSearchSearchFilter"),
				defaultSpringSecurityContextSource);

		boolean filterSearchSubtree = Boolean.valueOf(
				serverSetupManager
						.getSSPValue("ldapFilterBasedLdapUserSearchSearchSubtree"))
				.booleanValue();
	
		if (LOG.isDebugEnabled()) {
			LOG.debug("Authenticating using ldapUserSearch filterSearchSubtree: "
					+ String.valueOf(filterSearchSubtree));
		}
		
		ldapUserSearch.setSearchSubtree(filterSearchSubtree);
	
		boolean derefLinkFlag = Boolean.valueOf(
				serverSetupManager
						.getSSPValue("ldapFilterBasedLdapUserSearchDerefLinkFlag"))
				.booleanValue();
	
		if (LOG.isDebugEnabled()) {
			LOG.debug("Authenticating using ldapUserSearch derefLinkFlag: "
					+ String.valueOf(derefLinkFlag));
		}
		ldapUserSearch.setDerefLinkFlag(derefLinkFlag);
	
		// Create instance of BindAuthenticator class which deals with the
		// authentication of
		// the user in the supplied directory context.
		BindAuthenticator bindAuthenticator = new BindAuthenticator(
				defaultSpringSecurityContextSource);
	
		// Now setup the ldapUserSearch Object.
		bindAuthenticator.setUserSearch(ldapUserSearch);
	
		// Spring uses this method to configure anything that wasn't injected.
		bindAuthenticator.afterPropertiesSet();
	
		// Now create the LdapAuthenticationProvider instance with the
		// properties (strategies) already set above.
		LdapAuthenticationProvider ldapAuthenticationProvider = new LdapAuthenticationProvider(
				bindAuthenticator);	
		return ldapAuthenticationProvider.authenticate(authentication);
	}
      
}//end class
