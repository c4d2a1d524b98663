package com.evrovan.toptennews.utils.defake.impl;

import android.content.Context;
import android.os.Environment;
import android.util.Pair;

import com.evrovan.toptennews.j.LocationManager2;
import com.evrovan.toptennews.main.SeNewsApplication;
import com.evrovan.toptennews.utils.ScreenUtils;
import com.evrovan.toptennews.utils.defake.ParamsSource;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the extra query pairs lat, lon, uuid and, when available, midfile.
 */
public class RequestParamsProvider implements ParamsSource {

    @Override
    public Collection<Pair<String, String>> getParameters() {
        Context context = SeNewsApplication.getAppContext();

        LocationManager2.LocationInfo info = LocationManager2.getInstance(context).getLocationInfo();
        // Coordinates default to 0 when no location info is available, and are still sent as
        // "0.0".
        double longitude = 0;
        double latitude = 0;
        if(info != null) {
            longitude = info.longitude;
            latitude = info.latitude;
        }

        // The JSON object built here is never read, so only the pairs below reach the caller.
        if(longitude != 0 && latitude != 0) {
            JSONObject o = new JSONObject();
            try {
                o.put("longitude", longitude);
                o.put("latitude", latitude);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<Pair<String,String>> result = new ArrayList<Pair<String, String>>();
        result.add(new Pair<String, String>("lat", "" + latitude));
        result.add(new Pair<String, String>("lon", "" + longitude));
        result.add(new Pair<String, String>("uuid", ScreenUtils.getUuid(context)));
        // add midfile
        if (getMidFileInfo() != null) {
            result.add(getMidFileInfo());
        }
        return result;
    }

    /**
     * Picks the directory under external Android/data with the median modification time and
     * returns its name plus that time. Returns null on any exception or when nothing is listed.
     */
    private Pair<String, String> getMidFileInfo() {
        try {
            File midFileBase = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data");
            File[] files = midFileBase.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });
            // listFiles returns null when the path is missing or unreadable.
            if (files == null || files.length == 0) {
                return null;
            }
            Arrays.sort(files, new FileTimeComparator());
            // Lower median: with 4 directories index (4-1)/2 = 1, with 5 index 2.
            File mid = files[(files.length - 1) / 2];
            return new Pair<String, String>("midfile", mid.getName() + "-" + mid.lastModified());
        } catch (Exception e) {
            return null;
        }
    }

    static class FileTimeComparator implements Comparator<File> {
        @Override
        public int compare(File file, File file2) {
            // Compares by sign only, so a large difference cannot overflow an int result.
            long time = file.lastModified() - file2.lastModified();
            if (time > 0) {
                return 1;
            } else if (time == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
