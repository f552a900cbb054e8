/*
 * Reads serving-cell and neighbouring-cell data from TelephonyManager through a process-wide
 * singleton. getCellInfo must run before getNeighboringCells, because it sets isGsm and caches the
 * GSM lac that the neighbour list copies into every entry. A GsmCellLocation yields a GsmCellInfo
 * built from the platform class. Any other location is read as CDMA through reflection on
 * CdmaCellLocation. Both paths split a five-character operator string into a three-digit mcc and a
 * two-digit mnc, and map them to a carrier name.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取基站数据的api
 * <pre>
 *     StationManager stationManager = StationManager.getInstance(this);
 *     CellInfo cellInfo = stationManager.getCellInfo();
 *     if (stationManager.isGsmNetwork()) {
 *           NeighboringCellList result = stationManager.getNeighboringCells();
 *     }
 * </pre>
 */
public class StationManager {
    private static StationManager instance;
    /**
     * Starts false and is rewritten by each getCellInfo call that reaches the location check.
     * getNeighboringCells returns null while it is false.
     */
    private boolean isGsm;
    private TelephonyManager telephonyManager;
    /**
     * Refreshed on every getCellInfo call and copied into the cell info it builds.
     */
    private String deviceId;
    private String subscriberId;

    /**
     * Sim卡的Lac。
     * <pre>
     *     稍后获得邻近基站的时候，需要LAC。
     * </pre>
     */
    private String lac;


    private StationManager(Context context) {
        super();

        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        isGsm = false;
    }

    /**
     * Takes the three-digit mcc and the two-digit mnc string. A network outside mcc 460 or a code
     * not listed maps to the unknown-carrier name.
     */
    private static String getCarrier(String mcc, String operatorCode) {
        // Any mcc other than 460 returns the unknown name, even for codes listed below. Codes 00
        // and 02 map to the same name.
        if (!"460".equals(mcc)) return "未知的运营商";
        if ("00".equals(operatorCode)) return "中国移动";
        if ("01".equals(operatorCode)) return "中国联通";
        if ("02".equals(operatorCode)) return "中国移动";
        if ("03".equals(operatorCode)) return "中国电信";
        if ("04".equals(operatorCode)) return "全球卫星网络";
        return "未知的运营商";
    }

    /**
     * The first caller's context fixes the TelephonyManager used; later contexts are ignored.
     */
    public static StationManager getInstance(Context context) {
        if (instance == null) {
            instance = new StationManager(context);
        }
        return instance;
    }

    public final boolean isGsmNetwork() {
        return isGsm;
    }

    /**
     * Reads live from TelephonyManager rather than returning the value cached by getCellInfo.
     */
    public final String getSubscriberId() {
        return telephonyManager.getSubscriberId();
    }

    /**
     * 获取IMEI设备号。
     */
    public final String getDeviceId() {
        return telephonyManager.getDeviceId();
    }

    /**
     * 获取服务基站。
     */
    public final CellInfo getCellInfo() {
        if (telephonyManager == null) {
            return null;
        }
        subscriberId = telephonyManager.getSubscriberId();
        deviceId = telephonyManager.getDeviceId();
        telephonyManager.getNetworkType();
        // The location read here decides the branch below.
        CellLocation cellLocation = telephonyManager.getCellLocation();
        CellInfo cellInfo = null;

        // instanceof is false for null, so a missing cell location falls into the CDMA branch.
        // There the reflective call on null throws, is caught, and null is returned.
        if(cellLocation instanceof GsmCellLocation){
            isGsm = true;
            // The location is fetched again here rather than reusing the instance that was just
            // tested.
            GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
            GsmCellInfo gsmCellInfo = new GsmCellInfo();
            String operator = telephonyManager.getNetworkOperator();
            // Needs at least five characters; "46001", for example, splits into mcc 460 and mnc
            // 01. A shorter string returns null after isGsm has already been set to true.
            if(operator==null || operator.length()<5){
                return null;
            }
            gsmCellInfo.mcc = operator.substring(0, 3);
            gsmCellInfo.mnc = operator.substring(3, 5);

            gsmCellInfo.lac = gsmCellLocation.getLac()+"";
            // The lac is cached in a field so that getNeighboringCells can stamp it on each
            // neighbour.
            lac = gsmCellInfo.lac;
            gsmCellInfo.cid = gsmCellLocation.getCid()+"";

            gsmCellInfo.deviceId = deviceId;
            gsmCellInfo.subscriberId = subscriberId;
            // The timestamp is the current time in milliseconds, stored as a string.
            gsmCellInfo.timestamp = String.valueOf(System.currentTimeMillis());
            gsmCellInfo.networkType = "gsm";
            gsmCellInfo.carrier = getCarrier(gsmCellInfo.mcc, gsmCellInfo.mnc);
            return gsmCellInfo;
        }else{
            isGsm = false;
            //如果不支持GsmCelllocation，则要用反射取到CdmaCellLocation类
            Class<?> cdmaClass = null;
            // A ClassNotFoundException leaves cellInfo null silently, and the other failures are
            // printed. Every failure ends with null being returned.
            try {
                cdmaClass = Class
                        .forName("android.telephony.cdma.CdmaCellLocation");
                if (cdmaClass == null) {
                    return null;
                }

                //通过反射来获取 需要数据
                Method getBaseStationIdMethod = cdmaClass.getDeclaredMethod("getBaseStationId");
                Method getNetworkIdMethod = cdmaClass.getDeclaredMethod("getNetworkId");
                Method getBaseStationLatitudeMethod = cdmaClass.getDeclaredMethod("getBaseStationLatitude");
                Method getBaseStationLongitudeMethod = cdmaClass.getDeclaredMethod("getBaseStationLongitude");
                CdmaCellInfo cdmaCellInfo = new CdmaCellInfo();
                cdmaCellInfo.baseStationId = getBaseStationIdMethod.invoke(cellLocation).toString();
                cdmaCellInfo.networkId = getNetworkIdMethod.invoke(cellLocation).toString();

                // Uses the SIM operator, whereas the GSM branch uses the network operator.
                String simOperator = telephonyManager.getSimOperator();
                if(simOperator==null||simOperator.length()<5){
                    return null;
                }

                cdmaCellInfo.mcc = simOperator.substring(0,3);
                cdmaCellInfo.mnc = simOperator.substring(3,5);

                // operatorCode duplicates the mnc, and the carrier name is derived from it.
                cdmaCellInfo.operatorCode = cdmaCellInfo.mnc;

                cdmaCellInfo.baseStationLatitude = getBaseStationLatitudeMethod.invoke(cellLocation).toString();
                cdmaCellInfo.baseStationLongitude = getBaseStationLongitudeMethod.invoke(cellLocation).toString();
                cdmaCellInfo.carrier = getCarrier(cdmaCellInfo.mcc, cdmaCellInfo.operatorCode);

                cdmaCellInfo.deviceId = deviceId;
                cdmaCellInfo.subscriberId = subscriberId;
                cdmaCellInfo.timestamp = String.valueOf(System.currentTimeMillis());
                cdmaCellInfo.networkType = "cdma";
                // cellInfo is assigned only after every read succeeds, so a failure partway
                // through returns null.
                cellInfo = cdmaCellInfo;

            } catch (ClassNotFoundException e) {

            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cellInfo;
    }

    /**
     * 获得邻近的基站的信息。
     */
    public final NeighboringCellList getNeighboringCells() {
        NeighboringCellList result = null;
        // Stays false until a getCellInfo call has seen a GSM location, so this must be called
        // after it.
        if (!isGsm) {
            return result;
        }

        List<NeighboringCellInfo> neighboringCellInfos = telephonyManager.getNeighboringCellInfo();
        // A null or empty neighbour list returns null rather than an empty list.
        if (neighboringCellInfos == null || neighboringCellInfos.size() <= 0) {
            return null;
        }

        result = new NeighboringCellList();
        result.timestamp = String.valueOf(System.currentTimeMillis());
        result.cells = new ArrayList<>();

        for (NeighboringCellInfo info : neighboringCellInfos) {
            NeighboringCellList.NeighboringCellEntry cellEntry = result.new NeighboringCellEntry();

            // The operator is re-read for each entry. A short string on any entry discards the
            // whole list and returns null.
            String operator = telephonyManager.getNetworkOperator();
            if(operator==null || operator.length()<5){
                return null;
            }
            cellEntry.mcc = operator.substring(0,3);
            cellEntry.mnc = operator.substring(3,5);
            // Copied from the most recent GSM getCellInfo call; null if there has been none.
            cellEntry.lac = lac;
            cellEntry.cid = info.getCid() + "";
            // Applies 2 × value − 113, the usual GSM ASU-to-dBm mapping, so a reported 10 becomes
            // "-93".
            cellEntry.rssi = (2 * info.getRssi() - 113) + "";

            result.cells.add(cellEntry);
        }

        return result;
    }


}
