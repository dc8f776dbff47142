package com.evrinia.authentication;

import android.content.Context;

import java.util.List;

/**
 * Static-only factory; the private constructor prevents instantiation.
 */
public class AuthenticationWebServiceFactory {


    private AuthenticationWebServiceFactory(){
    }


    /**
     * These are the only authenticationType codes createAuthenticationWebService recognises.
     */
    public static final int INDIVIDUAL_AUTHENTICATION = 0;
    public static final int INSTITUTIONAL_AUTHENTICATION = 1;

    /**
     * Pattern Factory
     * @param authenticationType type of authentication to validate
     * @param journalJidList list of journals to check
     * @param username if typeauthetication is Userpassword we need the user name and pass to validate here.
     * @param password if typeauthetication is Userpassword we need the user name and pass to validate here.
     */
    public static AuthenticationWebService createAuthenticationWebService (int authenticationType, List<String> journalJidList, String username, String password, String intentUrl, Context context) {
        AuthenticationWebService authenticationWebService = null;

        // An unrecognised type returns null, so callers must check the result before calling
        // consumeWebService. Username and password are only passed on for individual
        // authentication.
        switch (authenticationType) {
            case INDIVIDUAL_AUTHENTICATION:
                authenticationWebService = createIndividualWebService(journalJidList, context, username, password);
                break;
            case INSTITUTIONAL_AUTHENTICATION:
                authenticationWebService = createInstitutionalWebService(journalJidList, context);
                break;
            default:
                break;
        }

        return authenticationWebService;

    }

    private static AuthenticationWebService createInstitutionalWebService(List<String> journalJidList, Context context) {
        AuthenticationWebService authenticationWebService = new SupplementIPWebService(journalJidList, context);
        return authenticationWebService;
    }


    private static AuthenticationWebService createIndividualWebService(List<String> journalJidList, Context context, String username, String password) {
        AuthenticationWebService authenticationWebService = new SupplementIndividualUserWebService(journalJidList, context, username, password);
        return authenticationWebService;
    }
}
