package Models;

import java.io.InputStream;

/**
 * The result of one HTTP call made by ServiceManager / ApiCall. status is true only when a body was
 * read (for any HTTP code); errorCode holds ServiceManager.ERROR_* when the call failed.
 */
public class ServiceResponse {
    public boolean status = false;
    public String response = null;
    public int statusCode = 0;
    public int errorCode = 0;
    public String message;
    private InputStream stream;

    public String getResponse() {
        return response;
    }

    public boolean getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }
}
