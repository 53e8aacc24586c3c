// Stand-in for the RxEasyHttp library (not served here): the error every callback's onError
// receives. code is the HTTP status, or -1 when no response came (connection, file or parse error).
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    public final int code;
    public String message;

    public ApiException(Throwable cause, int code) {
        super(cause);
        this.code = code;
        this.message = cause.getMessage();
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public static ApiException handleException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        return new ApiException(e, -1);
    }
}
