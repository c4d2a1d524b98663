/*
 * Records location samples to text files. start attaches callbacks to the location and extra
 * providers; onLocationUpdate, given a fix, builds Wi-Fi and cell snapshots stamped with one time,
 * classifies the sample as type 100, 200, 300 or 0, and hands a RecordSaveTask to the callback on
 * a Wi-Fi scan result. saveData buffers lines in the in-memory list for their type and appends
 * them to a file in dataDir picked by chooseFileName, which rotates files by size and count. stop
 * detaches the callbacks and empties the lists, and saveData also calls it when no file can be
 * chosen.
 */
package com.evrovan.map.loc;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LocationCollector extends LocatorBase {
	final CellInfoProvider gpsProvider;
	final WifiScanner networkProvider;
	final LocationProvider locationProvider;
	private final ExtraCollector cellProvider;

	/**
	 * Buffers for type 300, 200 and 100 lines respectively; saveData empties the one it fills
	 * after each write.
	 */
	final List fusedData = new ArrayList();
	final List networkData = new ArrayList();
	final List gpsData = new ArrayList();
	final LocationDataCollector sampler;

	private boolean running = false;
	private final LocationCallback locationCallback = new HttpUtils(this);
	private final WifiConnectionCallback cellCallback = new CellDataCallback(this);
	File dataDir = new File(Config.dataDir);
	/**
	 * 用正则表达式来匹配类型和数字的组合，匹配的字串形如：100_\d{1,14}.txt
	 */
	private Pattern fileNamePattern = Pattern.compile("^(100|200|300)_(\\d{1,14}).txt$");

	public LocationCollector(AppEnv environment, 
			CellInfoProvider gpsProvider,
			WifiScanner networkProvider,
			LocationProvider locationProvider,
			ExtraCollector cellProvider) {
		super(environment);
		this.gpsProvider = gpsProvider;
		this.networkProvider = networkProvider;
		this.locationProvider = locationProvider;
		this.cellProvider = cellProvider;

		this.sampler = new LocationDataCollector(environment);
	}
	
    public synchronized final void start() {
        LocLog.info("ct.start");
        // Guarded by running, so repeated start calls register the listeners only once, and stop
        // only tears down after a start.
        if (this.running == false) {
            this.running = true;

            this.locationProvider.setListener(this.locationCallback);
            this.cellProvider.setListener(this.cellCallback);
        }

    }
	
    public final synchronized void stop() {
        LocLog.info("ct.stop");
        if (this.running == true) {
            this.running = false;

            this.locationProvider.setListener((LocationCallback) null);
            this.cellProvider.setListener(null);
            
            this.fusedData.clear();
            this.networkData.clear();
            this.gpsData.clear();
        }
    }

	/**
	 * 收到位置后采集一次数据；类型300为基站和WiFi都有，100为仅基站（或网络定位），200为仅WiFi
	 */
	static void onLocationUpdate(LocationCollector collector, LocationFix fix) {
		// Defaults to now, but a fix's own gain time wins, so the Wi-Fi snapshot, cell record and
		// saved fix share one timestamp.
		long time = LocationUtils.currentTime();
		if (fix != null) {
			time = fix.getGainTime();
		}
		// 300 needs a fix, a valid cell and a fresh Wi-Fi cache; 100 a fix and a cell; 200 a fix
		// and Wi-Fi; anything else, or an exception from a provider, leaves 0.
		int type = 0;
		try {
			if (collector.locationProvider.isGotFix()) {
				if (collector.locationProvider.isGotFix() && collector.gpsProvider.hasValidCell() && collector.networkProvider.isCacheFresh()) {
					type = 300;
				} else if (collector.locationProvider.isGotFix() && collector.gpsProvider.hasValidCell()) {
					type = 100;
				} else if (collector.locationProvider.isGotFix() && collector.networkProvider.isCacheFresh()) {
					type = 200;
				} else {
					type = 0;
				}
			} else {
				type = 0;
			}
		} catch (Exception e) {
		}
		// A fix from the network provider is stored as type 100 whatever the checks above decided.
		if (fix != null && fix.getType().equals("network")) {
			type = 100;
		}
		WifiScanner scanner = collector.networkProvider;
		WifiSnapshot wifiSample;
		// Without cached scan results no Wi-Fi snapshot is built and null is passed on to the save
		// task.
		if (scanner.cachedScanResults == null) {
			wifiSample = null;
		} else {
			wifiSample = new WifiSnapshot();
			wifiSample.setRecordTime(time);
			wifiSample.setScanWifis(CellUtils.wifiScanOf(scanner.cachedScanResults, time));
		}
		CellRecord cellSample = collector.gpsProvider.buildCellInfo(time);
		RecordSaveTask task = new RecordSaveTask(collector, wifiSample, fix, cellSample, type);
		// The save task is not run here; it is handed, with the snapshot, to the callback
		// registered on tryScan2's result.
		collector.networkProvider.tryScan2(2000L, false).then(new ResultCallback3(collector, wifiSample, task));
	}

	/**
	 * 把数据放入对应类型的内存列表，再写入文件
	 */
	static void saveData(LocationCollector collector, int type, List list) {
		// Null or empty lists, and types other than 100, 200 and 300, are ignored without touching
		// any buffer.
		if (list != null && list.size() != 0) {
			List target;
			switch (type) {
			case 100:
				target = collector.gpsData;
				break;
			case 200:
				target = collector.networkData;
				break;
			case 300:
				target = collector.fusedData;
				break;
			default:
				return;
			}
			target.addAll(list);
			LocLog.log(3, "collecter",
					"saveDataIntoMemory, size: " + collector.fusedData.size() + ", " + collector.networkData.size() + ", " + collector.gpsData.size());
			if (target.size() >= 0) {
				long start = LocationUtils.currentTime();
				// A copy is written as lines; if no file can be chosen the collector is stopped,
				// which also clears all three buffers when it is running. Either way the target
				// buffer is emptied afterwards, so those lines are not kept for a later write.
				List copy = new ArrayList(target);
				String fileName = collector.chooseFileName(type);
				if (fileName == null) {
					collector.stop();
				} else {
					HttpUtils.appendLines(new File(collector.dataDir, fileName), (String[]) copy.toArray(new String[0]));
					copy.clear();
				}
				target.clear();
				LocLog.log(3, "collecter", "putDataIntoFile_" + type + ":" + (LocationUtils.currentTime() - start));
			}
		}
	}

	/**
	 * 选择写入数据的文件名；文件数量已达上限且无可删除的旧文件时返回null
	 * 
	 * @return
	 */
	private String chooseFileName(int type) {

		// Only names matching fileNamePattern count toward the limit of 20; files of this type are
		// reuse candidates, and files of a lower type (100 below 200 below 300) are the ones that
		// may be deleted.
		List list = HttpUtils.listFiles(this.dataDir);
		int numOfValidFiles;
		Object latestFile = null;
		Object oldestFile = null;
		String latestName = null;
		List listOfOldestFiles = new ArrayList();
		List listOfLatestFiles = new ArrayList();
		String fileName = null;
		numOfValidFiles = list == null ? 0 : list.size();
		if (numOfValidFiles == 0) {// 当前目录下无文件
			// Names are the type, an underscore, the current time and .txt, e.g.
			// 200_1234567890123.txt.
			fileName = type + "_" + LocationUtils.currentTime() + ".txt";
		} else {
			numOfValidFiles = 0;
			if (list != null)
			for (Object obj : list) {
				String fileName2 = ((File) obj).getName();
				Matcher mr = this.fileNamePattern.matcher(fileName2);
				boolean found = mr.find();
				if (!found)
					continue;
				numOfValidFiles++;// 仅仅记录数目
				String filetype0 = mr.group(1);
				int intfiletype = Integer.parseInt(filetype0);
				
				if (intfiletype == type) {
					listOfLatestFiles.add(fileName2);
				} else if (intfiletype < type){
					listOfOldestFiles.add(fileName2);
				}
			
			}
			if (listOfLatestFiles.size() > 0) {
				// Names compare as strings, so the same-type file with the largest timestamp is
				// chosen when timestamps have equal digit counts; it is reused while smaller than
				// 64 KiB (65,536 bytes).
				latestFile = Collections.max(listOfLatestFiles);
				latestName = ((String) latestFile);
				
				File lf = new File(dataDir, latestName);
				if (lf.length() < 64*1024) {//最新的文件没写满，继续用
					return latestName;
				}
			}
			// Under 20 matching files a new one is started; at 20 or more the smallest-named
			// lower-type file is deleted first, and if there is none, as is always so for type
			// 100, null is returned.
			if (numOfValidFiles < 20) {
				fileName = type + "_" + LocationUtils.currentTime() + ".txt";
			} else if (listOfOldestFiles.size() > 0) {//删除最旧的低类型文件后再新建
				oldestFile = Collections.min(listOfOldestFiles);
				String oldestName = ((String) oldestFile);
				HttpUtils.deleteFile(new File(dataDir, oldestName));
				fileName = type + "_" + LocationUtils.currentTime() + ".txt";
			} else {
				fileName = null;
			}

		}
		return fileName;
	}
}
