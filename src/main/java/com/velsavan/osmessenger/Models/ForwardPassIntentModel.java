/*
 * Carries a message that is being forwarded, with its file, burn, reply, forward and map details,
 * between Android components as a Parcelable. The public constructor builds it from thirteen
 * strings. writeToParcel flattens those strings in a fixed order, and CREATOR rebuilds the object
 * through the protected Parcel constructor, which must read them back in that same order. Every
 * flag, including isBurn, isReply and isMap, is held as a String, not a boolean.
 */
package com.velsavan.osmessenger.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardPassIntentModel implements Parcelable{
     String messageToForward;
     String containtFile;
     String filename;
     String pathfile;
     String isBurn;
     String burnTime;
     String isReply ;
     String replyId ;
     String forwardFrom ;
     String forwardName ;
     String isMap;
     String mapLatitude;
     String mapLongitude;

    /**
     * All thirteen arguments are positional strings; the map values come last, as isMap, then
     * latitude, then longitude.
     */
    public ForwardPassIntentModel(String messageToForward, String containtFile, String filename, String pathfile, String isBurn, String burnTime, String isReply, String replyId, String forwardFrom, String forwardName,String isMap,String mapLatitude,String mapLongitude) {
        this.messageToForward = messageToForward;
        this.containtFile = containtFile;
        this.filename = filename;
        this.pathfile = pathfile;
        this.isBurn = isBurn;
        this.burnTime = burnTime;
        this.isReply = isReply;
        this.replyId = replyId;
        this.forwardFrom = forwardFrom;
        this.forwardName = forwardName;
        this.isMap=isMap;
        this.mapLatitude=mapLatitude;
        this.mapLongitude=mapLongitude;
    }

    public String getBurnTime() {
        return burnTime;
    }

    public String getContaintFile() {
        return containtFile;
    }

    /**
     * Returns the same static CREATOR, so callers get the unmarshalling factory without naming the
     * field.
     */
    public static Parcelable.Creator<ForwardPassIntentModel> getCREATOR() {
        return CREATOR;
    }

    public String getFilename() {
        return filename;
    }

    public String getForwardFrom() {
        return forwardFrom;
    }

    public String getForwardName() {
        return forwardName;
    }

    public String getIsBurn() {
        return isBurn;
    }

    public String getIsReply() {
        return isReply;
    }

    public String getMessageToForward() {
        return messageToForward;
    }

    public String getPathfile() {
        return pathfile;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getIsMap() {
        return isMap;
    }
    public String getMapLatitude()
    {
        return mapLatitude;
    }
    public  String getMapLongitude()
    {
        return mapLongitude;
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel;
     * renaming or removing it breaks unparceling.
     */
    public static final Creator<ForwardPassIntentModel> CREATOR = new Creator<ForwardPassIntentModel>() {
        @Override
        public ForwardPassIntentModel createFromParcel(Parcel in) {
            return new ForwardPassIntentModel(in);
        }

        @Override
        public ForwardPassIntentModel[] newArray(int size) {
            // Returns an array of nulls of the requested size; Android fills it when reading typed
            // arrays.
            return new ForwardPassIntentModel[size];
        }
    };

    /**
     * Reads must follow writeToParcel's order exactly, since a Parcel holds no field names.
     * Swapping two lines would silently exchange their values, for example filename and pathfile.
     */
    protected ForwardPassIntentModel(Parcel in) {
        messageToForward = in.readString();
        containtFile = in.readString();
        filename = in.readString();
        pathfile = in.readString();
        isBurn = in.readString();
        burnTime = in.readString();
        isReply = in.readString();
        replyId = in.readString();
        forwardFrom = in.readString();
        forwardName = in.readString();
        isMap=in.readString();
        mapLatitude=in.readString();
        mapLongitude=in.readString();
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new field must be written here and read at the same position in the Parcel
        // constructor; otherwise every later field shifts by one.
        parcel.writeString(messageToForward);
        parcel.writeString(containtFile);
        parcel.writeString(filename);
        parcel.writeString(pathfile);
        parcel.writeString(isBurn);
        parcel.writeString(burnTime);
        parcel.writeString(isReply);
        parcel.writeString(replyId);
        parcel.writeString(forwardFrom);
        parcel.writeString(forwardName);
        parcel.writeString(isMap);
        parcel.writeString(mapLatitude);
        parcel.writeString(mapLongitude);
    }
}
