package myorder.kickback.tools;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the most recent fix under m_Lock and hands callers copies, so a later update never changes
 * a Location a caller already holds.
 */
public class MyLocationManager
{
  private Context m_ctx;
  private LocationManager m_lm;
  private LocationListener m_GPSLocationListener;
  private final String TAG = "MyLocationManager";
  private Location m_Location = null;
  private Lock m_Lock = new ReentrantLock();
  private Condition m_Cond = m_Lock.newCondition();	
  private boolean m_isListenerActivated = false;  
  
  private class GPSLocationListener implements LocationListener
  {
    @Override
    public void onLocationChanged(Location location)
    {
    	Log.d(TAG, "************GPSLocationListener onLocationChanged*************");
    	m_Lock.lock();
    	m_Location = location;
    	m_Cond.signalAll();
    	m_Lock.unlock();
    	
    }
@Override
public void onProviderDisabled(String provider)
{
}
@Override
public void onProviderEnabled(String provider)
{
}
@Override
public void onStatusChanged(String provider, int status, Bundle extras)
{
}
  }
  public MyLocationManager(Context context)
  {
    m_ctx = context;
    m_lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    m_GPSLocationListener = new GPSLocationListener();
  }
  
  public void RegisterLocationUpdates()
  {
  	Log.d(TAG, "RegisterLocationUpdates");
    Criteria criteria = new Criteria();
    
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    criteria.setPowerRequirement(Criteria.POWER_HIGH);    
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setSpeedRequired(false);
    criteria.setCostAllowed(false);
  
    // Updates are requested only when the GPS or network provider is enabled. Otherwise the
    // listener stays inactive and m_Location keeps its previous value.
    if(isProviderEnabled())
    {
    	// Seeds m_Location with the cached fix so GetLastLocation can answer before the first
    	// update arrives. The result may be null.
    	m_Location = m_lm.getLastKnownLocation(m_lm.getBestProvider(criteria, true));
    
    	// At most one update per 1000 ms, and only after at least 5 m of movement.
    	m_lm.requestLocationUpdates(m_lm.getBestProvider(criteria, true), 1000, 5, m_GPSLocationListener);
    	m_isListenerActivated = true;
    }
    else
    {
    	Log.d(TAG, "RegisterLocationUpdates gps not active null");
    }
  }
  
  public void RegisterLocationUpdatesNoDelay()
  {
  	Log.d(TAG, "RegisterLocationUpdatesNoDelay");
    Criteria criteria = new Criteria();
    
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    criteria.setPowerRequirement(Criteria.POWER_HIGH);    
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setSpeedRequired(false);
    criteria.setCostAllowed(false);
  
    if(isProviderEnabled())
    {
    	m_Location = m_lm.getLastKnownLocation(m_lm.getBestProvider(criteria, true));
    
    	// Zero time and zero distance ask for every update the provider delivers.
    	m_lm.requestLocationUpdates(m_lm.getBestProvider(criteria, true), 0, 0, m_GPSLocationListener);
    	m_isListenerActivated = true;
    }
    else
    {
    	Log.d(TAG, "RegisterLocationUpdates criteria null");
    }
  }
  
  public void UnregisterLocationUpdates()
  {
  	m_isListenerActivated = false;
    m_lm.removeUpdates(m_GPSLocationListener);
  }
  
  /***
   * Waits up to five seconds for a fix unless one is known, then returns a copy of the latest
   * location data.
   * @return Copy of the latest location data, or null if none has been received
   */
  public Location GetLocation()
  {
  	Location loc = null;
	    m_Lock.lock();
			try
			{
				// await returns when a fix arrives, or after at most five seconds. An interrupt is
				// only logged, and the method still returns whatever fix it has.
				if(m_Location == null)
					m_Cond.await(5, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			if(m_Location != null)
			{
				// Copies inside the lock so the listener cannot swap m_Location mid-copy.
				loc = new Location(m_Location);
			}
	    m_Lock.unlock();
    return loc;
  }
  
  /***
   * Get current location data without waiting - not necessarily the latest location data.
   * @return Copy of the current location data, or null if none is known
   */
  public Location GetLastLocation()
  {
  	Location loc = null;
    m_Lock.lock();
    if(m_Location != null)
    {
    	loc = new Location(m_Location);
    }
    m_Lock.unlock();
    
    return loc;
  }
  
  @Override
  protected void finalize() throws Throwable
  {
  	// Removes the listener when this object is collected, in case the caller never unregistered
  	// it.
  	UnregisterLocationUpdates();
  	super.finalize();
  }
 
  private boolean isProviderEnabled()
  {
	  return m_lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || m_lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }
}
