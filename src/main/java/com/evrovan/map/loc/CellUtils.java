/*
 * Turns Android telephony and Wi-Fi readings into the package's own value types, and gathers each
 * visible cell into a CellSampleStore as a small int array. The newer CellInfo API is reached only
 * through reflection: class and method handles are looked up once at class load. loadClass,
 * findMethod and invokeMethod each turn a missing class, method or receiver into null, so on a
 * platform without these classes the lookups chain to null and the CellInfo pass is skipped.
 * collectCellInfo then adds the serving cell from the legacy location API and finally the
 * neighbouring cells, in that order.
 */
package com.evrovan.map.loc;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CellUtils {
	
	/**
	 * Matches either an empty string (group 1) or a bracketed list of two to five signed integers,
	 * each optionally preceded by a "name=" label; groups 2 to 6 hold the numbers in order, and
	 * the optional groups 4 to 6 stay null when fewer numbers appear.
	 */
	private static final Pattern cellLocationPattern = Pattern.compile("^()$|\\[(?:[^,]*=)?([+-]?\\d+)[ ]*,[ ]*(?:[^,]*=)?([+-]?\\d+)(?:[ ]*,[ ]*(?:[^,]*=)?([+-]?\\d+))?(?:[ ]*,[ ]*(?:[^,]*=)?([+-]?\\d+))?(?:[ ]*,[ ]*(?:[^,]*=)?([+-]?\\d+))?\\]");
    
	/**
	 * Each class handle is null when that class is absent at runtime, and every Method field built
	 * from it below inherits that null through findMethod.
	 */
	private static final Class cellInfoClass = loadClass("android.telephony.CellInfo");
	private static final Class cellInfoGsmClass = loadClass("android.telephony.CellInfoGsm");
	private static final Class cellInfoCdmaClass = loadClass("android.telephony.CellInfoCdma");
	private static final Class cellInfoWcdmaClass = loadClass("android.telephony.CellInfoWcdma");
	private static final Class cellInfoLteClass = loadClass("android.telephony.CellInfoLte");
	private static final Class cellIdentityGsmClass = loadClass("android.telephony.CellIdentityGsm");
	private static final Class cellIdentityCdmaClass = loadClass("android.telephony.CellIdentityCdma");
	private static final Class cellIdentityWcdmaClass = loadClass("android.telephony.CellIdentityWcdma");
	private static final Class cellIdentityLteClass = loadClass("android.telephony.CellIdentityLte");
    
	/**
	 * Looked up on TelephonyManager itself, so it is null where that method does not exist, and
	 * collectCellInfo then goes straight to the cell-location pass.
	 */
	private static final Method getAllCellInfoMethod = findMethod(TelephonyManager.class, "getAllCellInfo");
	
	private static final Method gsmGetCellIdentity = findMethod(cellInfoGsmClass, "getCellIdentity");
	private static final Method cdmaGetCellIdentity = findMethod(cellInfoCdmaClass, "getCellIdentity");
	private static final Method wcdmaGetCellIdentity = findMethod(cellInfoWcdmaClass, "getCellIdentity");
	private static final Method lteGetCellIdentity = findMethod(cellInfoLteClass, "getCellIdentity");
	
	private static final Method gsmGetMcc = findMethod(cellIdentityGsmClass, "getMcc");
	private static final Method gsmGetMnc = findMethod(cellIdentityGsmClass, "getMnc");
	private static final Method gsmGetLac = findMethod(cellIdentityGsmClass, "getLac");
	private static final Method gsmGetCid = findMethod(cellIdentityGsmClass, "getCid");
	private static final Method gsmGetPsc = findMethod(cellIdentityGsmClass, "getPsc");
	
	private static final Method cdmaGetSystemId = findMethod(cellIdentityCdmaClass, "getSystemId");
	private static final Method cdmaGetBasestationId = findMethod(cellIdentityCdmaClass, "getBasestationId");
	private static final Method cdmaGetNetworkId = findMethod(cellIdentityCdmaClass, "getNetworkId");
	
	private static final Method wcdmaGetMcc = findMethod(cellIdentityWcdmaClass, "getMcc");
	private static final Method wcdmaGetMnc = findMethod(cellIdentityWcdmaClass, "getMnc");
	private static final Method wcdmaGetLac = findMethod(cellIdentityWcdmaClass, "getLac");
	private static final Method wcdmaGetCid = findMethod(cellIdentityWcdmaClass, "getCid");
	private static final Method wcdmaGetPsc = findMethod(cellIdentityWcdmaClass, "getPsc");
	
	private static final Method lteGetMcc = findMethod(cellIdentityLteClass, "getMcc");
	private static final Method lteGetMnc = findMethod(cellIdentityLteClass, "getMnc");
	private static final Method lteGetTac = findMethod(cellIdentityLteClass, "getTac");
	private static final Method lteGetCi = findMethod(cellIdentityLteClass, "getCi");
	private static final Method lteGetPci = findMethod(cellIdentityLteClass, "getPci");
	
	/**
	 * One handle on the base class serves all four CellInfo kinds, because a public method found
	 * on a superclass can be invoked on subclass instances.
	 */
	private static final Method isRegisteredMethod = findMethod(cellInfoClass, "isRegistered");
	
	/**
	 * Null in gives null out; GsmCell clamps a negative lac or cid to -1 and the reading is
	 * stamped with the current time.
	 */
	public static GsmCell gsmCellOf(GsmCellLocation location) {
        return location == null ? null : new GsmCell(
        		location.getLac(), 
        		location.getCid(), 
        		LocationUtils.currentTime());
    }
    
    /**
     * Null in gives null out; only the three ids are clamped, while base-station longitude and
     * latitude pass through unchanged.
     */
    public static CdmaCell cdmaCellOf(CdmaCellLocation location) {
        return location == null ? null : new CdmaCell(
        		location.getNetworkId(), 
        		location.getSystemId(), 
        		location.getBaseStationId(), 
        		location.getBaseStationLongitude(), 
        		location.getBaseStationLatitude(), 
        		LocationUtils.currentTime());
    }
    
	/**
	 * A null list returns null, an empty list still yields a ScanResult with no networks, and null
	 * entries are skipped; every non-null entry must be an android.net.wifi.ScanResult or the cast
	 * throws out of this method. All networks share the caller's gainTime.
	 */
	public static ScanResult wifiScanOf(List scanList, long gainTime) {
        if (scanList != null) {
            List wifis = new ArrayList();
            for (Object result : scanList) {
                WifiNetwork wifiNetwork = null;
                if (result != null) {
                    wifiNetwork = new WifiNetwork(
                    		((android.net.wifi.ScanResult) result).BSSID, 
                    		((android.net.wifi.ScanResult) result).SSID, 
                    		((android.net.wifi.ScanResult) result).level);
                    wifiNetwork.frequency = ((android.net.wifi.ScanResult) result).frequency;
                    wifiNetwork.capabilities = ((android.net.wifi.ScanResult) result).capabilities;
                }
                if (wifiNetwork != null) {
                    wifis.add(wifiNetwork);
                }
            }
            return new ScanResult(wifis, gainTime);
        } else {
            return null;
        }
    }
    
	/**
	 * Returns null when the manager is null, Wi-Fi is disabled, there is no connection info, or
	 * any call throws; otherwise the result also carries the manager's current Wi-Fi state and the
	 * caller's gainTime.
	 */
	public static WifiConnectionInfo connectedWifiOf(WifiManager wifiManager, long gainTime) {
        WifiInfo info = null;
        try {
            if (wifiManager == null || !wifiManager.isWifiEnabled()) {
                return null;
            }
            info = wifiManager.getConnectionInfo();
            if (info != null) {
                WifiConnectionInfo wci = new WifiConnectionInfo(
                		info.getBSSID(), 
                		info.getSSID(), 
                		info.getRssi());
                wci.ipAddress = info.getIpAddress();
                wci.linkSpeed = info.getLinkSpeed();
                wci.networkId = info.getNetworkId();
                wci.phoneMacAddress = info.getMacAddress();
                wci.wifiState = wifiManager.getWifiState();
                wci.gainTime = gainTime;
                return wci;
            } else {
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
    }
    
    /*
     * 每条记录: [0] 类型, [1] 标志位, [3]..[6] 标识值(mcc/mnc/lac/cid 等)。
     */
    @SuppressWarnings("unchecked")
	public static CellSampleStore collectCellInfo(TelephonyManager telephonyManager) {
    	// A null manager gives null; any other input gives a store, possibly empty. Index 2 of
    	// every record is never written and stays 0.
    	if (telephonyManager == null) {
    		return null;
    	}
    	
    	final CellSampleStore store = new CellSampleStore();

		// The single catch at the end means a throw in any pass ends collection, yet records
		// already added stay in the returned store.
		try {
			/*
			 * 可以接受部分失败
			 */
			final List cellInfos = (List) invokeMethod(getAllCellInfoMethod, telephonyManager);
			if (cellInfos != null) {
				for (Object cellInfo : cellInfos) {
					if (cellInfo == null) {
						continue;
					}
					
					// Classes are compared with ==, so only exact CellInfoGsm, CellInfoWcdma,
					// CellInfoCdma or CellInfoLte instances match and any other kind is ignored.
					final Class cellInfoType = cellInfo.getClass();
					int[] values = null;

					if (cellInfoType == cellInfoGsmClass) {
						// If getCellIdentity fails, cellIdentity is null and every getter below
						// returns null through invokeMethod, so the null check skips this entry.
						final Object cellIdentity = invokeMethod(gsmGetCellIdentity, cellInfo);
						final Boolean isRegistered = (Boolean) invokeMethod(isRegisteredMethod, cellInfo);
						final Integer mcc = (Integer) invokeMethod(gsmGetMcc, cellIdentity);
						final Integer mnc = (Integer) invokeMethod(gsmGetMnc, cellIdentity);
						final Integer lac = (Integer) invokeMethod(gsmGetLac, cellIdentity);
						final Integer cid = (Integer) invokeMethod(gsmGetCid, cellIdentity);
						final Integer psc = (Integer) invokeMethod(gsmGetPsc, cellIdentity);
						
						// Any missing value drops only this cell; the loop continues with the next
						// one, and the later unboxing into int slots cannot hit a null.
						if (isRegistered == null 
								|| mcc == null 
								|| mnc == null 
								|| lac == null 
								|| cid == null 
								|| psc == null) {
							continue;
						}
						
						// A valid lac/cid pair wins; psc is only the fallback, giving a shorter
						// six-slot record of type 2.
						if (LocationUtils.isValidLacCid(lac, cid)) {
							values = new int[7];
							values[0] = 1;
							// The flag is 0x10 plus 0x1 for a registered cell, e.g. 0x11 when
							// registered and 0x10 otherwise.
							values[1] |= 0x10 | (isRegistered.booleanValue() ? 0x1 : 0x0);
							values[3] = mcc;
							values[4] = mnc;
							values[5] = lac;
							values[6] = cid;
							store.addCell(values);
						} else if (LocationUtils.isValidPsc(psc)) {
							values = new int[6];
							values[0] = 2;
							values[1] |= 0x10 | (isRegistered.booleanValue() ? 0x1 : 0x0);
							values[3] = mcc;
							values[4] = mnc;
							values[5] = psc;
							store.addCell(values);
						}
						
					} else if (cellInfoType == cellInfoWcdmaClass) {
						// WCDMA cells use exactly the GSM record layout, type codes 1 and 2, and
						// the same lac/cid-before-psc preference.
						final Object cellIdentity = invokeMethod(wcdmaGetCellIdentity, cellInfo);
						final Boolean isRegistered = (Boolean) invokeMethod(isRegisteredMethod, cellInfo);
						final Integer mcc = (Integer) invokeMethod(wcdmaGetMcc, cellIdentity);
						final Integer mnc = (Integer) invokeMethod(wcdmaGetMnc, cellIdentity);
						final Integer lac = (Integer) invokeMethod(wcdmaGetLac, cellIdentity);
						final Integer cid = (Integer) invokeMethod(wcdmaGetCid, cellIdentity);
						final Integer psc = (Integer) invokeMethod(wcdmaGetPsc, cellIdentity);
						
						if (isRegistered == null 
								|| mcc == null 
								|| mnc == null 
								|| lac == null 
								|| cid == null 
								|| psc == null) {
							continue;
						}
						
						if (LocationUtils.isValidLacCid(lac, cid)) {
							values = new int[7];
							values[0] = 1;
							values[1] |= 0x10 | (isRegistered.booleanValue() ? 0x1 : 0x0);
							values[3] = mcc;
							values[4] = mnc;
							values[5] = lac;
							values[6] = cid;
							store.addCell(values);
						} else if (LocationUtils.isValidPsc(psc)) {
							values = new int[6];
							values[0] = 2;
							values[1] |= 0x10 | (isRegistered.booleanValue() ? 0x1 : 0x0);
							values[3] = mcc;
							values[4] = mnc;
							values[5] = psc;
							store.addCell(values);
						}
					} else if (cellInfoType == cellInfoCdmaClass) {
						// CDMA records are type 3 with systemId, baseStationId and networkId in
						// slots 3 to 5; there is no fallback record when the trio is invalid.
						final Object cellIdentity = invokeMethod(cdmaGetCellIdentity, cellInfo);
						final Boolean isRegistered = (Boolean) invokeMethod(isRegisteredMethod, cellInfo);
						final Integer systemId = (Integer) invokeMethod(cdmaGetSystemId, cellIdentity);
						final Integer baseStationId = (Integer) invokeMethod(cdmaGetBasestationId, cellIdentity);
						final Integer networkId = (Integer) invokeMethod(cdmaGetNetworkId, cellIdentity);
						
						if (isRegistered == null 
								|| systemId == null 
								|| baseStationId == null 
								|| networkId == null) {
							continue;
						}
						
						if (LocationUtils.isValidCdmaCell(systemId, baseStationId, networkId)) {
							values = new int[6];
							values[0] = 3;
							values[1] |= 0x10 | (isRegistered.booleanValue() ? 0x1 : 0x0);
							values[3] = systemId;
							values[4] = baseStationId;
							values[5] = networkId;
							store.addCell(values);
						}
					} else if (cellInfoType == cellInfoLteClass) {
						// LTE uses tac/ci in place of lac/cid and pci in place of psc, under type
						// codes 4 and 5, with the pci check reusing isValidPsc.
						final Object cellIdentity = invokeMethod(lteGetCellIdentity, cellInfo);
						final Boolean isRegistered = (Boolean) invokeMethod(isRegisteredMethod, cellInfo);
						final Integer mcc = (Integer) invokeMethod(lteGetMcc, cellIdentity);
						final Integer mnc = (Integer) invokeMethod(lteGetMnc, cellIdentity);
						final Integer tac = (Integer) invokeMethod(lteGetTac, cellIdentity);
						final Integer ci = (Integer) invokeMethod(lteGetCi, cellIdentity);
						final Integer pci = (Integer) invokeMethod(lteGetPci, cellIdentity);
						
						if (isRegistered == null 
								|| mcc == null 
								|| mnc == null 
								|| tac == null 
								|| ci == null 
								|| pci == null) {
							continue;
						}
						
						if (LocationUtils.isValidLacCid(tac, ci)) {
							values = new int[7];
							values[0] = 4;
							values[1] |= 0x10 | (isRegistered.booleanValue() ? 0x1 : 0x0);
							values[3] = mcc;
							values[4] = mnc;
							values[5] = tac;
							values[6] = ci;
							store.addCell(values);
						} else if (LocationUtils.isValidPsc(pci)) {
							values = new int[6];
							values[0] = 5;
							values[1] |= 0x10 | (isRegistered.booleanValue() ? 0x1 : 0x0);
							values[3] = mcc;
							values[4] = mnc;
							values[5] = pci;
							store.addCell(values);
						}
					}
				} // for ;;
			} // if (cellInfos != null)
			
			GsmCellLocation gsmLocation;
			// The legacy serving-cell records use the fixed flag 0x21 and carry no mcc or mnc, so
			// slots 3 and 4 stay 0; they can repeat a cell already added from getAllCellInfo.
			CellLocation cellLocation = LocationUtils.getCellLocation(telephonyManager);
			if (cellLocation != null) {
				if (cellLocation instanceof GsmCellLocation) {
					gsmLocation = (GsmCellLocation) cellLocation;
					
					final int lac = gsmLocation.getLac();
		            final int cid = gsmLocation.getCid();
		            
		            if (LocationUtils.isValidLacCid(lac, cid)) {
		            	final int[] values = new int[7];
		            	values[0] = 1;
		            	values[1] = 0x21;
		            	values[5] = lac;
		            	values[6] = cid;
						store.addCell(values);
					}
		            
		            // The location's text form may carry a second lac/cid pair, which this block
		            // adds as an extra record; its own catch keeps a parse failure, such as a
		            // number too large for int, from skipping the neighbour pass.
		            try {
		            	final String gsmLocationLine = gsmLocation.toString();
		            	Matcher cellPatternMatcher = cellLocationPattern.matcher(gsmLocationLine);
		            	// group(1) is non-null only when the text was empty, so this accepts only
		            	// the bracketed form.
		            	if (cellPatternMatcher.matches() && cellPatternMatcher.group(1) == null) {
		                    int locationLac = -1;
		                    int locationCid = -1;
		                    // Example: with lac 100, cid 200 and text "[100,200,0,300,400]",
		                    // groups 2 and 3 equal the getters, groups 5 and 6 give 300 and 400,
		                    // and because that pair differs from 100/200 a record with lac 300 and
		                    // cid 400 is added. With only four numbers group 6 is null and nothing
		                    // is added.
		                    if (String.valueOf(lac).equals(cellPatternMatcher.group(2))
		                            && String.valueOf(cid).equals(cellPatternMatcher.group(3))
		                            && cellPatternMatcher.group(5) != null
		                            && cellPatternMatcher.group(6) != null) {
		                        locationLac = Integer.parseInt(cellPatternMatcher.group(5));
		                        locationCid = Integer.parseInt(cellPatternMatcher.group(6));

		                        if (LocationUtils.isValidLacCid(locationLac, locationCid) 
		                        		&& (locationLac != lac 
		                        				|| locationCid != cid)) {
		                        	int type = 1;
		                            // 13 is TelephonyManager.NETWORK_TYPE_LTE, so on LTE the extra
		                            // pair is stored as type 4, the code the LTE CellInfo branch
		                            // uses for tac/ci.
		                            if (telephonyManager.getNetworkType() == 13) {
		                                type = 4;
		                            }

		                            final int[] values = new int[7];
		                            values[0] = type;
		                            values[1] = 0x21;
		                            values[5] = locationLac;
		                            values[6] = locationCid;
									store.addCell(values);
		                        }
		                    }
		                }
				    } catch (Exception exp) { }
		            
				} else if (cellLocation instanceof CdmaCellLocation) {
					CdmaCellLocation cdmaLocation = ((CdmaCellLocation) cellLocation);
					
		            int systemId = cdmaLocation.getSystemId();
		            int baseStationId = cdmaLocation.getBaseStationId();
		            int networkId = cdmaLocation.getNetworkId();
		            // Same type-3 layout as the CellInfo CDMA records, but with the fixed flag
		            // 0x21 in place of a registration bit.
		            if (LocationUtils.isValidCdmaCell(systemId, baseStationId, networkId)) {
		                final int[] values = new int[6];
		                values[0] = 3;
		                values[1] = 0x21;
		                values[3] = systemId;
		                values[4] = baseStationId;
		                values[5] = networkId;
		                store.addCell(values);
		            }
				}
			}
			
		    // Neighbours get flag 0x30 and, like the serving location, no mcc or mnc; lac/cid is
		    // preferred and psc is the fallback, as in the GSM branch.
		    final List neighbours = LocationUtils.getNeighboringCellInfo(telephonyManager);
            if (neighbours != null && neighbours.size() != 0) {
				for (Object neighbour : neighbours) {
				    if (neighbour != null) {
				        final int lac = ((NeighboringCellInfo) neighbour).getLac(); 
				        final int cid = ((NeighboringCellInfo) neighbour).getCid(); 
				        final int psc = ((NeighboringCellInfo) neighbour).getPsc();

				        if (LocationUtils.isValidLacCid(lac, cid)) {
				        	final int[] values = new int[7];
				        	values[0] = 1;
				        	values[1] = 0x30;
				            values[5] = lac;
				            values[6] = cid;
							store.addCell(values);
				        } else if (LocationUtils.isValidPsc(psc)) {
				            final int[] values = new int[6];
				            values[0] = 2;
				            values[1] = 0x30;
				            values[5] = psc;
							store.addCell(values);
				        }
				    }
				}
            }
            
		} catch (Throwable ignored) {
		}

		return store;
	}

    /**
     * Returns null instead of throwing when the class does not exist, which is how the static
     * handles degrade on older platforms.
     */
    private static Class loadClass(final String name) {
    	Class clazz = null;
        try {
        	clazz = Class.forName(name);
        } catch (ClassNotFoundException exp) { }
        return clazz;
    }
    
    /**
     * Finds a public no-argument method, inherited ones included; a null type or any lookup
     * failure yields null.
     */
    private static Method findMethod(final Class receiverType, final String methodName) {
    	Method method = null;
    	try {
    		if (receiverType != null) {
    			method = receiverType.getMethod(methodName);
    		}
    	} catch (Exception exp) { }
    	return method;
    }
    
    /**
     * Calls a no-argument method; a null method or receiver, or any exception from the call,
     * yields null, so callers only need null checks.
     */
    private static Object invokeMethod(final Method method, final Object receiver) {
    	Object result = null;
    	try {
    		if (method != null && receiver != null) {
    			result = method.invoke(receiver);
    		}
    	} catch (Exception exp) { }
    	return result;
    }
    
}
