/*
 * Holds one detected user motion and carries it across Android process boundaries as a Parcelable.
 * The record holds an activity code with its confidence, a timestamp, a step count, an optional
 * Location, and JSON text for the address, indoor scene and categorized access points. Setters
 * store the JSON text unchanged, and getAddress, getIndoorScene and getCategorizedAp parse it on
 * each call, returning null when the text is null, empty or malformed. The static name lookup
 * fills a shared map on first use. writeToParcel and the private Parcel constructor must keep the
 * same field order, which CREATOR relies on to rebuild instances.
 */
package com.qihoo.activityrecog;

import android.annotation.SuppressLint;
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
 * 
 * @描述: 用户动作，不表示用户所到之处
 *
 */
public class QMotionActivity implements QDetectedResult, Parcelable{
	
	/**
	 * The codes are not contiguous: 2, 8 to 14 and 16 to 19 have no constant, and getActivityName
	 * names any such code "Unknown".
	 */
	public static final int kActivityUnknown   = 0;   // unknown
	public static final int kActivityStill     = 1;   // still
	public static final int kActivityWalking   = 3;   // walking
	public static final int kActivityRunning   = 4;   // running
	public static final int kActivityCycling   = 5;   // cycling
	public static final int kActivityDriving   = 6;   // driving
	public static final int kActivityAutoMotive= 7;   // automotive
	public static final int kActivityOther     = 15;  // other
	
	/**
	 * The sleep states sit at 20 and 21, apart from the movement codes 0 to 15.
	 */
	public static final int kActivityAsleep  = 20;  // Asleep
	public static final int kActivityAwake   = 21;  // Awake

	/**
	 * Stays kActivityUnknown (0) after the no-argument constructor until setType is called.
	 */
	private int type        = kActivityUnknown;    // current activity type
    private int confidence  = 0;    // detecting result's confidence
    /**
     * No setter exists here, so status stays 0 unless the object is read from a parcel or copied
     * from one that was.
     */
    private int status      = 0;    // status
    private long time       = 0;    // time of the activity
    private long stepsNum   = 0;    // step count
    /**
     * Stays null after the constructors that take no location; writeToParcel passes it to
     * writeParcelable as it is.
     */
    private Location location = null;          // current user location
    /**
     * Raw JSON text that getAddress parses again on every call; an empty string means no address.
     */
    private String addrJsonString = "";        // address information in JSON format
    private String indoorLocation = "";        // indoor location
    private String indoorPoi = "";             // indoor POI
    /**
     * Raw JSON text parsed by getIndoorScene on each call; an empty string makes that getter
     * return null.
     */
    private String indoorSceneJson ="";   // indoor place information in JSON format
    /**
     * A JSON array as text, turned into WifiAp objects only when getCategorizedAp runs.
     */
    private String categorizedApJson ="";  // categorized access points in JSON format
    
    /**
     * Uses the same lookup as the static overload, applied to this instance's type.
     */
    public String getActivityName(){
    	return getActivityName(type);
    }
    
    /**
     * 
     * @描述 返回type对应的名称
     *
     * @param type
     * @return
     */
    @SuppressLint("UseSparseArrays")
	public static String getActivityName(int type){
		
		// The shared map is filled only on the first call, while it is still empty; later calls
		// reuse it.
		if(activityNames.isEmpty()){
			activityNames.put(kActivityUnknown,    "Unknown"     );
			activityNames.put(kActivityStill,      "Still"       );
			activityNames.put(kActivityWalking,    "Walking"     );
			activityNames.put(kActivityRunning,    "Running"     );
			activityNames.put(kActivityCycling,    "Cycling"     );
			activityNames.put(kActivityDriving,    "Driving"     );
			activityNames.put(kActivityAutoMotive, "AutoMotive"  );
			activityNames.put(kActivityOther,      "Other"       );
			activityNames.put(kActivityAsleep,     "Asleep"      );
			activityNames.put(kActivityAwake,      "Awake"       );	
		}
		// A code with no entry, such as 2 or 8, falls back to "Unknown", the same name that code 0
		// has.
		if(activityNames.containsKey(type)){
			return activityNames.get(type);
		}else{
			return "Unknown";
		}
	}
	
	/**
	 * 
	 * @描述 利用类型/可信度/时间/位置信息初始化
	 *
	 * @param eventtype
	 * @param Confidence
	 * @param time
	 * @param location
	 */
	public QMotionActivity(int eventtype, int Confidence, long time, Location location){
		this.type = eventtype;
		this.confidence = Confidence;
		this.time = time;
		this.location = location;
	}
	
	public QMotionActivity(int eventtype, int Confidence, long time, Location location, String address, String indoorLocation, String indoorPOI){
		this.type = eventtype;
		this.confidence = Confidence;
		this.time = time;
		this.location = location;
		this.addrJsonString = address;
		this.indoorLocation = indoorLocation;
		this.indoorPoi = indoorPOI;
	}
	
	public QMotionActivity(int eventtype, int Confidence, long time){
		this.type = eventtype;
		this.confidence = Confidence;
		this.time = time;
	}
	
	/**
	 * Stamps the current wall-clock time in milliseconds; type stays Unknown, confidence 0 and
	 * location null until the setters are used.
	 */
	public QMotionActivity(){
		time = System.currentTimeMillis();
	}
		
	@Override
	public int getConfidence() {		
		return this.confidence;
	}

	@Override
	@Deprecated
	public String getIndoorLocation() {
		return this.indoorLocation;
	}

	@Override
	@Deprecated
	public String getIndoorPOI() {
		return this.indoorPoi;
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

	/**
	 * Returns 0 to mark a motion result, while QUserPlace returns 1 through the same
	 * QDetectedResult method.
	 */
	@Override
	public int getCategory() {
		return 0;
	}
	
	public void setAddress(String address){
		this.addrJsonString = address;
	}
	
	@Override
	public LocAddress getAddress() {
		LocAddress loc = null;
		// Null or empty text skips parsing and yields null; malformed JSON is printed and also
		// yields null, so callers cannot tell the two cases apart.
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

	public void setCategorizedAp(String categorizedAp) {
		this.categorizedApJson = categorizedAp;
	}

	public ArrayList<WifiAp> getCategorizedAp(){
		// Returns null for null, empty or unparsable text; otherwise it returns the list that
		// WifiAp.parseList builds from the array.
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

	public void setType(int type) {

		this.type = type;
	}

	public void setIndoorScene(String sceneJson) {		
		this.indoorSceneJson = sceneJson;
	}

	@Override
	public IndoorScene getIndoorScene() {
		IndoorScene is = null;
		
		// Uses the same handling as getAddress: null, empty and malformed text all return null.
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
	private QMotionActivity(Parcel parcel){
		// Fields are read in exactly the order writeToParcel writes them: three ints, a long, the
		// Location, five strings, then stepsNum. A change to one side must be made on the other.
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
	}
	
	/**
	 * @param other
	 * @描述: 拷贝构造函数
	 */
	public QMotionActivity(QMotionActivity other){
		this.type = other.type;
		this.confidence = other.confidence;
		this.status = other.status;
		this.time = other.time;
		// Copies the reference, so both objects share one Location instance; the strings are
		// immutable, so sharing them has no effect.
		this.location = other.location;
		this.addrJsonString = other.addrJsonString;
		this.indoorLocation = other.indoorLocation;
		this.indoorPoi = other.indoorPoi;
		this.indoorSceneJson = other.indoorSceneJson;
		this.categorizedApJson = other.categorizedApJson;
		this.stepsNum = other.stepsNum;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(this.type);
		out.writeInt(this.confidence);
		out.writeInt(this.status);
		out.writeLong(this.time);
		// A null location is written as a null marker and reads back as null.
		out.writeParcelable(this.location, 0);
		out.writeString(this.addrJsonString);
		out.writeString(this.indoorLocation);
		out.writeString(this.indoorPoi);
		out.writeString(this.indoorSceneJson);
		out.writeString(this.categorizedApJson);
		out.writeLong(this.stepsNum);
	}
	
	/**
	 * Used by the Android framework to rebuild instances from a Parcel through the private
	 * constructor and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<QMotionActivity> CREATOR = 
			new Parcelable.Creator<QMotionActivity>(){
				
				@Override
				public QMotionActivity createFromParcel(Parcel in) {
					
					return new QMotionActivity(in);
				}

				@Override
				public QMotionActivity[] newArray(int size) {
					
					return new QMotionActivity[size];
				}
	};
	
	/**
	 * Shared by all instances and filled lazily by getActivityName; it is empty when the class
	 * loads.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, String> activityNames = new HashMap<Integer, String>();

}
