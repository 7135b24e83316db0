/*
 * Holds login credentials and a login type ID. With no explicit constructor, Email and Password
 * start null and LoginTypeID starts at 0 until the setters run.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class LoginRequest implements Serializable {
    private String Email;
    private int LoginTypeID;
    private String Password;

    public String getEmail() {
        return Email;
    }

    public int getLoginTypeID() {
        return LoginTypeID;
    }

    public String getPassword() {
        return Password;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setLoginTypeID(int loginTypeID) {
        LoginTypeID = loginTypeID;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
