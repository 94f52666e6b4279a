/*
 * Immutable value for one history row, built by HistoryFragment from a cursor and written by
 * MyDataBase.insertHistoryData.
 */
package com.eldera.compass.object;

/**
 * One history row: its key, the time it was saved, the address, the point and the favourite flag.
 */
public class HistoryObject {
    /**
     * The table key; insertHistoryData doesn't write it, and deleteHistoryItem(HistoryObject)
     * deletes by it.
     */
    private final int stt;
    private final String time;
    private final String address;
    private final double latitude;
    private final double longitude;
    /**
     * 1 marks a favourite; HistoryFragment's favourites tab and favourite image test for exactly
     * 1.
     */
    private final int favorite;

    public HistoryObject(int stt, String time, String address, double latitude, double longitude, int favorite) {
        this.stt = stt;
        this.time = time;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.favorite = favorite;
    }

    public int getStt() {
        return stt;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getFavorite() {
        return favorite;
    }
}
