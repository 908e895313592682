/*
 * Wraps the outcome of a service call: the parsed result, the status code and, on failure, a
 * ServiceError. Success is judged only by error being null, so a response can be OK yet carry a
 * null result, which isOkWithResult also rules out.
 */
package com.ixbeto.teamstuff.service.response;

public final class ServiceResponse<T> {
    public ServiceError error;
    public int statusCode;
    public T result;

    public boolean isOk() {
        return error == null;
    }

    public boolean isOkWithResult() {
        return error == null && result != null;
    }

    public ServiceResponse() {
    }

    // used for copying the error from one ServiceResponse to another
    public ServiceResponse(ServiceResponse serviceResponse) {
        // The result is not copied, and the raw parameter type lets a response of any other T pass
        // on its error and status this way.
        this.error = serviceResponse.error;
        this.statusCode = serviceResponse.statusCode;
    }

    /**
     * Each constructor sets only the message or the exception; errorCode and the two flags stay at
     * their defaults until assigned directly.
     */
    public static class ServiceError {
        public int errorCode;
        public String errorMessage;
        public Exception exception;
        public boolean invalidLogin;
        public boolean connectionError;

        public ServiceError(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public ServiceError(Exception exception) {
            this.exception = exception;
        }

        @Override
        public String toString() {
            return "ServiceError{" +
                    "errorCode=" + errorCode +
                    ", errorMessage='" + errorMessage + '\'' +
                    ", exception=" + exception +
                    ", invalidLogin=" + invalidLogin +
                    ", connectionError=" + connectionError +
                    '}';
        }
    }
}
