package com.gsma.mobileconnect.oidc;

/**
 * Stand-in for the GSMA Mobile Connect SDK's token response, which can't run here: the id token
 * that the operator issued, or an error.
 */
public class RequestTokenResponse {

    public static class ErrorResponse {

        private final String error;

        ErrorResponse(String error) {
            this.error = error;
        }

        public String get_error() {
            return error;
        }
    }

    public static class ParsedIdToken {

        private final String idToken;

        ParsedIdToken(String idToken) {
            this.idToken = idToken;
        }

        public String get_id_token() {
            return idToken;
        }
    }

    public static class ResponseData {

        private final ParsedIdToken parsedIdToken;

        ResponseData(ParsedIdToken parsedIdToken) {
            this.parsedIdToken = parsedIdToken;
        }

        public ParsedIdToken getParsedIdToken() {
            return parsedIdToken;
        }
    }

    private final ResponseData responseData;

    public RequestTokenResponse(String idToken) {
        responseData = new ResponseData(new ParsedIdToken(idToken));
    }

    public boolean hasErrorResponse() {
        return false;
    }

    public ErrorResponse getErrorResponse() {
        return null;
    }

    public ResponseData getResponseData() {
        return responseData;
    }
}
