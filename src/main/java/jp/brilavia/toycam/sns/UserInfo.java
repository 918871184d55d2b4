/*
 * Serializable profile that the Facebook profile fetch fills; id, name and email have setters,
 * extra and avatar are never set here, and only the id can be read back.
 */
package jp.brilavia.toycam.sns;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserInfo implements Serializable,UserProfile {

    private String id = null;
    private String name = null;
    private String extra = null;
    private String email = null;
    private Bitmap avatar = null;

    public void setEmail(String email) {
        this.email = email;
    }
    
    public void setId(String id) {
        this.id =  id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the id
     */
    @Override
    public String getId() {
        return id;
    }

}
