/*
 * Holds one detected place event and passes it between processes as a Parcelable. The record holds
 * a place type code, an enter or exit status, a confidence, a timestamp, a step count, a driving
 * duration, an optional Location, and JSON text for the address, indoor scene and categorized
 * access points. Unlike the motion result it has setters for status and time, and getCategory
 * reports 1 so consumers of QDetectedResult can tell places from motions. The JSON fields are kept
 * as text and parsed only when the matching getter is called, which returns null for missing or
 * invalid data. The static name lookup fills a shared map on first use, and the parcel write and
 * read must list the twelve values in the same order.
 */
package com.qihoo.activityrecog;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 保存用户所到地点信息
 */
public class QUserPlace implements QDetectedResult, Parcelable{
	
	/**
	 * 类型
	 */
	private int type = kPlaceUnknown;
	/**
	 * 可信度
	 */
	private int confidence = 0;
	/**
	 * 状态
	 */
	private int status = 0;
	
	/**
	 * 时间
	 */
	private long time = 0;
	/**
	 * 地理位置
	 */
	private Location location = null;
	/**
	 * 地理位置对应地址名称 json字符串
	 */
	private String addrJsonString = "";
	/**
	 * 室内位置
	 */
	private String indoorLocation = "";
	/**
	 * 室内兴趣点
	 */
	private String indoorPoi = "";
	/**
	 * 室内场景信息 json字符串
	 */
	private String indoorSceneJson = "";
	/**
	 * WIFI信息 json字符串
	 */
	private String categorizedApJson = "";
	/**
	 * Defaults to 0 and is written to the parcel after categorizedApJson and before
	 * drivingDuration.
	 */
	private long stepsNum = 0;
	/**
	 * Changed only by setDrivingDuration or by parcel reading; it is the last value in the parcel,
	 * so it is read after stepsNum.
	 */
	private long drivingDuration = 0;
	
	/**
	 * These codes are read into the name map when getPlaceTypeName first runs; 0 itself gets no
	 * entry, so it is named "Place".
	 */
	public static int kPlaceUnknown = 0;   // unknown
	

	/**
	 * Parked car sits apart at 10, while fixed places occupy the contiguous range 0x65 to 0x7D
	 * (101 to 125).
	 */
	public static int kPlaceParkedCar = 10;    // Parked Car
	public static int kPlaceHome    = 0x65;    // Home
	public static int kPlaceOffice  = 0x66;    // Office
	public static int kPlaceSchool  = 0x67;    // School

	public static int kPlaceShopping    = 0x68;    // shopping
	public static int kPlaceHospital    = 0x69;    // hospital
	public static int kPlaceRailwayStation    = 0x6A;    // RailwayStation
	public static int kPlaceAirport    = 0x6B;    // Airport
	public static int kPlaceHotel    = 0x6C;    // Hotel
	public static int kPlaceParkingLot    = 0x6D;    // ParkingLot
	public static int kPlaceSports    = 0x6E;    // Sports

	public static int kPlaceAttraction  = 0x6F;
	public static int kPlaceRestaurant  = 0x70;
	public static int kPlaceBusStation  = 0x71;
	public static int kPlaceSubwayStation = 0x72;
	public static int kPlaceGasStation = 0x73;
	public static int kPlaceEntertainment = 0x74;
	public static int kPlaceMuseum        = 0x75;
	
	public static int kPlaceGovernment        = 0x76;
	public static int kPlaceSPA        = 0x77;
	public static int kPlaceCarService = 0x78;
	public static int kPlaceBuilding = 0x79;
	public static int kPlaceBank = 0x7A;
	public static int kPlaceAgency = 0x7B;
	public static int kPlaceLogistics = 0x7C;
	public static int kPlaceTelecom = 0x7D;

	/**
	 * The transport codes form their own range, 0x96 to 0x98 (150 to 152), above the place codes.
	 */
	public static int kPlaceBus = 0x96;
	public static int kPlaceSubway = 0x97;
	public static int kPlaceTrain = 0x98;
	
	/**
	 * These are the values for the status field, which is set through setStatus or read from a
	 * parcel.
	 */
	public static int kStatusUnkown = 0;		/*未知*/
	public static int kStatusEnter = 1;			/*地点进入*/
	public static int kStatusExit = 2;			/*地点退出*/
	
	public static String getPlaceTypeName(int placeType){
		
		// The map is filled only on the first call, while it is still empty; later calls reuse the
		// same shared map.
		if(placeTypeNames.isEmpty()){
			// kPlaceParkedCar is named "Parking", which differs from the "ParkingLot" name of
			// kPlaceParkingLot.
			placeTypeNames.put(kPlaceParkedCar,       "Parking"     );
			placeTypeNames.put(kPlaceHome,            "Home"        );
			placeTypeNames.put(kPlaceOffice,          "Office"      );
			placeTypeNames.put(kPlaceSchool,          "School"      );
			
			placeTypeNames.put(kPlaceShopping,        "Shopping"    );
			placeTypeNames.put(kPlaceHospital,        "Hospital"    );
			placeTypeNames.put(kPlaceRailwayStation,        "RailwayStation" );
			placeTypeNames.put(kPlaceAirport,             "Airport"          );
			
			placeTypeNames.put(kPlaceHotel,           "Hotel"           );
			placeTypeNames.put(kPlaceParkingLot,      "ParkingLot"      );
			placeTypeNames.put(kPlaceSports,          "Sports"      );
			placeTypeNames.put(kPlaceAttraction,      "Attraction"  );
			
			placeTypeNames.put(kPlaceRestaurant,      "Restaurant"  );
			placeTypeNames.put(kPlaceBusStation,      "BusStation"  );
			placeTypeNames.put(kPlaceSubwayStation,      "SubwayStation");
			placeTypeNames.put(kPlaceGasStation,      "GasStation"  );
			
			placeTypeNames.put(kPlaceEntertainment,      "Entertainment"  );
			placeTypeNames.put(kPlaceMuseum,      "Museum"  );
			
			placeTypeNames.put(kPlaceGovernment,          "Government"      );
			placeTypeNames.put(kPlaceSPA,          "SPA"      );
			placeTypeNames.put(kPlaceCarService,          "CarService"      );
			placeTypeNames.put(kPlaceBuilding,          "Building"      );
			
			placeTypeNames.put(kPlaceBank,          "Bank"      );
			placeTypeNames.put(kPlaceAgency,          "Agency"      );
			placeTypeNames.put(kPlaceLogistics,          "Logistics"      );
			placeTypeNames.put(kPlaceTelecom,          "Telecom"      );
			
			placeTypeNames.put(kPlaceBus,          "Bus"      );
			placeTypeNames.put(kPlaceSubway,          "Subway"      );
			placeTypeNames.put(kPlaceTrain,          "Train"      );
			
		}
		// An unmapped code returns the generic "Place"; for example 0x6A (106) gives
		// "RailwayStation", while kPlaceUnknown (0) gives "Place".
		if(placeTypeNames.containsKey(placeType)){
			return placeTypeNames.get(placeType);
		}else{
			return "Place";
		}
	}
	
	/**
	 * 
	 * @描述 利用类型/可信度/时间/位置信息初始化地点
	 *
	 * @param placetype
	 * @param Confidence
	 * @param time
	 * @param location
	 */
	public QUserPlace(int placetype, int Confidence, long time, Location location){
		// Status starts at kStatusUnkown (0), and the JSON fields stay empty strings until their
		// setters run.
		this.type = placetype;
		this.confidence = Confidence;
		this.time = time;
		this.location = location;
	}
	
	/**
	 * 
	 * @描述 利用类型/可信度/时间/位置信息/地址信息/室内位置/兴趣点初始化地点
	 *
	 * @param placetype
	 * @param Confidence
	 * @param time
	 * @param location
	 * @param address
	 * @param indoorLocation
	 * @param indoorPOI
	 */
	public QUserPlace(int placetype, int Confidence, long time, Location location, String address, String indoorLocation, String indoorPOI){
		this.type = placetype;
		this.confidence = Confidence;
		this.time = time;
		this.location = location;
		this.addrJsonString = address;
		this.indoorLocation = indoorLocation;
		this.indoorPoi = indoorPOI;
	}

	/**
	 * Returns 1 to mark a place result, where QMotionActivity returns 0.
	 */
	@Override
	public int getCategory() {
		return 1;
	}

	@Override
	public LocAddress getAddress() {
		LocAddress loc = null;
		// Null or empty text returns null without parsing; malformed JSON is printed and also
		// returns null.
		if(addrJsonString!=null && !addrJsonString.isEmpty()){
			try {
				JSONObject addrJson = new JSONObject(addrJsonString);
				loc = LocAddress.r(addrJson);						
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return loc;
	}

	public String getAddrJSONString() {
		return addrJsonString;
	}

	public void setAddress(String address){
		this.addrJsonString = address;
	}
	
	public ArrayList<WifiAp> getCategorizedAp(){
		// Parses the stored text on each call and returns null for null, empty or invalid JSON;
		// otherwise it returns the list that WifiAp.parseList builds from the array.
		if(categorizedApJson != null && !categorizedApJson.isEmpty()){
			try {
				JSONArray apArray = new JSONArray(categorizedApJson);
				ArrayList<WifiAp> wifiApList = WifiAp.parseList(apArray);	
				return wifiApList;
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}		
		return null;
	}
	
	public void setCategorizedAp(String categorizedAp) {
		this.categorizedApJson = categorizedAp;
	}

	@Override
	public int getConfidence() {
		return this.confidence;
	}

	@Override
	@Deprecated
	public String getIndoorLocation() {
		return indoorLocation;
	}

	@Override
	@Deprecated
	public String getIndoorPOI() {
		return indoorPoi;
	}

	@Override
	public Location getLocation() {
		return this.location;
	}

	@Override
	public int getStatus() {
		return this.status;
	}

	@Override
	public long getTime() {
		return this.time;
	}

	@Override
	public int getType() {
		return this.type;
	}

	public void setConfidence(int Confidence) {
		this.confidence = Confidence;
	}

	@Deprecated
	public void setIndoorLocation(String Location) {
		this.indoorLocation = Location;
	}

	@Deprecated
	public void setIndoorPOI(String POI) {
		this.indoorPoi = POI;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Stores any int as given; the kStatus constants define 0 for unknown, 1 for enter and 2 for
	 * exit.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Replaces the timestamp given to the constructor; the value is not checked.
	 */
	public void setTime(long time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void setIndoorScene(String sceneJson) {
		this.indoorSceneJson = sceneJson;
	}
	
	@Override
	public IndoorScene getIndoorScene(){
		IndoorScene is = null;
		
		// Uses the same handling as getAddress: null, empty and malformed text all leave the
		// result null.
		if(indoorSceneJson!=null && !indoorSceneJson.isEmpty()){
			try {
				JSONObject isJson = new JSONObject(indoorSceneJson);	
				is = IndoorScene.a(isJson);							
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
				
		return is;
	}
	
	@Override
	public long getStepsNum() {
		return stepsNum;
	}
	
	public void setStepsNum(long stepsNum) {
		this.stepsNum = stepsNum;
	}
	
	/*
	 * Implements for Parcelable
	 * */	
	private QUserPlace(Parcel parcel){
		// Reads mirror writeToParcel field by field. drivingDuration is the twelfth and last
		// value.
		this.type = parcel.readInt();
		this.confidence = parcel.readInt();
		this.status = parcel.readInt();
		this.time = parcel.readLong();
		this.location = parcel.readParcelable(Location.class.getClassLoader());
		this.addrJsonString = parcel.readString();
		this.indoorLocation = parcel.readString();
		this.indoorPoi = parcel.readString();
		this.indoorSceneJson = parcel.readString();
		this.categorizedApJson = parcel.readString();
		this.stepsNum = parcel.readLong();
		this.drivingDuration = parcel.readLong();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		// The write order must match the private Parcel constructor, so a new field must be added
		// at the same position on both sides, as drivingDuration comes after stepsNum.
		out.writeInt(this.type);
		out.writeInt(this.confidence);
		out.writeInt(this.status);
		out.writeLong(this.time);
		// A null location is written as a null marker and is read back as null.
		out.writeParcelable(this.location, 0);
		out.writeString(this.addrJsonString);
		out.writeString(this.indoorLocation);
		out.writeString(this.indoorPoi);
		out.writeString(this.indoorSceneJson);
		out.writeString(this.categorizedApJson);
		out.writeLong(this.stepsNum);
		out.writeLong(this.drivingDuration);
	}

	/**
	 * Lets the Android framework rebuild a QUserPlace from a Parcel through the private
	 * constructor and allocate typed arrays.
	 */
	public static final Parcelable.Creator<QUserPlace> CREATOR = 
			new Parcelable.Creator<QUserPlace>(){
				
				@Override
				public QUserPlace createFromParcel(Parcel in) {
					
					return new QUserPlace(in);
				}

				@Override
				public QUserPlace[] newArray(int size) {
					
					return new QUserPlace[size];
				}
	};

	/**
	 * Static and shared by all instances; it stays empty until the first getPlaceTypeName call
	 * fills it.
	 */
	private static HashMap<Integer, String> placeTypeNames = new HashMap<Integer, String>();


	/**
	 * Returns 0 unless a value was set through setDrivingDuration or carried in a parcel.
	 */
	public long getDrivingDuration() {
		return drivingDuration;
	}

	public void setDrivingDuration(long drivingDuration) {
		this.drivingDuration = drivingDuration;
	}
}
