/*
 * Carries one run record between screens, the database and the server as a plain bean.
 * SportDBHelper writes each field to the column of the same name and uses rid as the table's key.
 * Because the class is Serializable, a whole record can be passed through Java serialization.
 */
package net.bratezo.bean;

import java.io.Serializable;

/**
 * One run record. rid is "<prefix>_<millis>"; howToMove is 1 run, 2 walk, 3 cycle; distance is
 * in metres and duration in ms; the image path fields hold "|"-joined paths.
 */
public class SportBean implements Serializable {
    /**
     * Fixed, so serialized records still read back after fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key in SportDBHelper; saving another record with the same rid replaces the stored
     * one.
     */
    private String rid;
    private long addtime;
    private long generateTime;
    private int howToMove;
    private double distance;
    /**
     * Seconds per km, e.g. 300 for 5000 m covered in a duration of 1,500,000 ms.
     */
    private int secondPerKm;
    private long duration;
    private String clientBinaryFilePath;
    /**
     * Several paths joined by "|", e.g. "a.jpg|b.jpg"; to split them with String.split use "\\|",
     * because a bare "|" is regex alternation.
     */
    private String clientImagePaths;
    private String clientImagePathsSmall;
    private String serverImagePaths;
    private String serverImagePathsSmall;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public long getGenerateTime() {
        return generateTime;
    }

    public void setGenerateTime(long generateTime) {
        this.generateTime = generateTime;
    }

    public int getHowToMove() {
        return howToMove;
    }

    public void setHowToMove(int howToMove) {
        this.howToMove = howToMove;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getSecondPerKm() {
        return secondPerKm;
    }

    public void setSecondPerKm(int secondPerKm) {
        this.secondPerKm = secondPerKm;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getClientBinaryFilePath() {
        return clientBinaryFilePath;
    }

    public void setClientBinaryFilePath(String clientBinaryFilePath) {
        this.clientBinaryFilePath = clientBinaryFilePath;
    }

    public String getClientImagePaths() {
        return clientImagePaths;
    }

    public void setClientImagePaths(String clientImagePaths) {
        this.clientImagePaths = clientImagePaths;
    }

    public String getClientImagePathsSmall() {
        return clientImagePathsSmall;
    }

    public void setClientImagePathsSmall(String clientImagePathsSmall) {
        this.clientImagePathsSmall = clientImagePathsSmall;
    }

    public String getServerImagePaths() {
        return serverImagePaths;
    }

    public void setServerImagePaths(String serverImagePaths) {
        this.serverImagePaths = serverImagePaths;
    }

    public String getServerImagePathsSmall() {
        return serverImagePathsSmall;
    }

    public void setServerImagePathsSmall(String serverImagePathsSmall) {
        this.serverImagePathsSmall = serverImagePathsSmall;
    }
}
