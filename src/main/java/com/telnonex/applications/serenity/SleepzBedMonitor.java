/*
 * Acts as the bed monitor that learns the bed's state from the server's hello reply. fetchTask
 * runs on the inherited executor and asks for the hello data. For the sleepz feature it rebuilds
 * the sensor array from the station, copies each side's status onto it, and sets the inherited
 * connection flag; it then stamps lastUpdateMillis and notifies listeners. The rssi, ssid and
 * status code getters read the same cached reply and call the server on the caller's thread when
 * none is cached.
 */
package com.telnonex.applications.serenity;

import android.util.Base64;

import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;
import com.telnonex.support.Logger;

import java.util.List;

public class SleepzBedMonitor extends BedManager<Sensor[]> {

    /**
     * Holds the last hello reply; it is nulled at the start of each fetch, so a getter running
     * meanwhile makes its own call.
     */
    private JsonDict helloData;
    /**
     * Raised in requestFetch and lowered on both the success and failure paths of fetchTask, so at
     * most one fetch is queued at a time.
     */
    private int pendingFetches = 0;
    private Sensor[] sensors = null;
    private Logger log = Logger.forClass(this.getClass());

    @Override
    public Sensor[] getData() { return getSensors(); }

    protected SleepzBedMonitor(Station bed) {
        super(bed);
    }

    @Override
    protected void requestFetch() {
        // A fetch that is already queued or running absorbs this request.
        if (this.pendingFetches <= 0) {
            this.pendingFetches++;
            this.executor.submit(fetchTask);
        }
    }

    private Runnable fetchTask = new Runnable() {

        public void run() {
            try {
                helloData = null;
                helloData = ErrorDialogTask.getServerClient().sayHello(Version.getVersionForServer(),
                        SleepzBedMonitor.this.station.getDeviceId(),
                        SleepzBedMonitor.this.station.getSleeptrackerProcessorID());
                JsonDict helloDict = helloData.getDict("helloData");
                for (String feature : helloDict.getStringList("productFeatures")) {
                    switch (feature) {
                        case "sleepz":
                            String left_status = helloDict.getDict("leftSensor").getString("status", "disconnected");
                            String right_status = helloDict.getDict("rightSensor").getString("status", "disconnected");
                            // Defaults to two sensors; with any other count, the right sensor's
                            // status is not copied.
                            int sensor_count = helloDict.getInt("skusensorCount", 2);
                            sensors = null;
                            // Sensors come only from an active station with a non-empty list;
                            // otherwise they stay null and a sensor update is queued with the
                            // server.
                            if (station.isActive()) {
                                station.resetSensorList();
                                List<Sensor> sensorList = station.getSensorList();
                                if (sensorList.size() > 0)
                                    sensors = sensorList.toArray(new Sensor[sensorList.size()]);
                            }
                            if (sensors == null) {
                                ServerSync.enqueueSensorsUpdate(station.getDeviceId(), station.getSleeptrackerProcessorID());
                            } else {
                                for (Sensor sensor : sensors) {
                                    if (sensor.getPositionEnum() == Sensor.SensorLocation.LOC_LEFT) {
                                        String status = helloDict.getDict("leftSensor").getString("status", "disconnected");
                                        sensor.setStatus(toStatusCode(status));
                                    }
                                    if (sensor.getPositionEnum() == Sensor.SensorLocation.LOC_RIGHT && sensor_count == 2) {
                                        String status = helloDict.getDict("rightSensor").getString("status", "disconnected");
                                        sensor.setStatus(toStatusCode(status));
                                    }
                                }
                            }

                            // && binds tighter than ||, so the link counts as connected when the
                            // left side is connected and the right is connected or not_available.
                            // Example: left connected and right disconnected give connection 0.
                            boolean isConnected = left_status.equalsIgnoreCase("connected") &&
                                    right_status.equalsIgnoreCase("connected") ||
                                    (left_status.equalsIgnoreCase("connected") &&
                                            right_status.equalsIgnoreCase("not_available"));

                            connection = helloData == null ? toInt(false) : toInt(isConnected);
                            break;
                        case "motors":
                            break;
                    }
                }
                // Marks a successful fetch, which BedManager treats as recent for one hour.
                lastUpdateMillis = System.currentTimeMillis();
                --SleepzBedMonitor.this.pendingFetches;
                notifyListeners();
            } catch (Exception e) {
                // After a failure no sensors are cached, and listeners hear of it only when the
                // error text mentions status code 503.
                sensors = null;
                --SleepzBedMonitor.this.pendingFetches;
                e.printStackTrace();
                if (!e.toString().isEmpty() && e.toString().contains("statusCode: 503")) {
                    notifyListeners();
                }
            }
        }
    };

    @Override
    public int getRssi() {
        try {
            if (this.helloData == null) {
                helloData = ErrorDialogTask.getServerClient().sayHello(Version.getVersionForServer(), this.station.getDeviceId(), this.station.getSleeptrackerProcessorID());
            }
            JsonDict helloDict = helloData.getDict("helloData");
            // Returns -100 when the RSSI field is missing or any step fails.
            int strength = helloDict.getDict("wifi").getInt("RSSI", -100);
            return strength;
        } catch (Exception e) {
            return -100;
        }
    }

    @Override
    public String getSsid() {
        try {
            if (this.helloData == null) {
                helloData = ErrorDialogTask.getServerClient().sayHello(Version.getVersionForServer(), this.station.getDeviceId(), this.station.getSleeptrackerProcessorID());
            }
            JsonDict helloDict = helloData.getDict("helloData");
            JsonDict wifidict = helloDict.getDict("wifi");
            String essid;
            if (wifidict.containsKey("essid_b64")) {
                essid = wifidict.getString("essid_b64", SleepzApplication.getInstance().getString(AppResources.Strings.wifi_name_fallback));
            } else {
                essid = wifidict.getString("SSIDBase64", SleepzApplication.getInstance().getString(AppResources.Strings.wifi_name_fallback));
            }
            // The network name arrives base64 encoded and its bytes are read as UTF-8; any failure
            // along the way yields the fallback name.
            byte[] raw = Base64.decode(essid, Base64.NO_WRAP);
            return new String(raw, "UTF-8");
        } catch (Exception e) {
            return SleepzApplication.getInstance().getString(AppResources.Strings.wifi_name_fallback);
        }
    }

    @Override
    public int getStatusCode() {
        try {
            if (this.helloData == null) {
                helloData = ErrorDialogTask.getServerClient().sayHello(Version.getVersionForServer(),
                        this.station.getDeviceId(),
                        this.station.getSleeptrackerProcessorID());
            }
            // Reads the reply's top-level status code, or -1 when it is absent or the call fails.
            return helloData.getInt("statusCode", -1);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Maps sensor status text to the codes stored on each Sensor; unrecognized text maps to 5, the
     * same as unknown.
     */
    private Integer toStatusCode(String status) {
        switch (status) {
            case "connected":
                return 0;
            case "disconnected":
                return 1;
            case "not_available":
                return 2;
            case "unknown":
                return 5;
            case "wrong_port":
                return 4;
            case "power_fault":
                return 3;
        }
        return 5;
    }

    @Override
    protected void clearData() {
        sensors = null;
    }

    public Sensor[] getSensors() {
        return this.sensors;
    }

}
