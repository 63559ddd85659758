/*
 * Holds a user id and a privilege string for sharing, and copies both to and from an Android
 * Parcel as two strings in a fixed order.
 */
package net.obmevia.aws.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Acl implements Parcelable{

    public String shareForUserid;

    public String privilege;

    public Acl(){

    }

    public Acl(String shareForUserid, String privilege) {
        this.shareForUserid = shareForUserid;
        this.privilege = privilege;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads the strings in the same order that writeToParcel writes them; swapping either side
     * would exchange the two fields.
     */
    public void readFromParcel(Parcel in) {

        shareForUserid = in.readString();
        privilege = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(shareForUserid);
        out.writeString(privilege);
    }
}
