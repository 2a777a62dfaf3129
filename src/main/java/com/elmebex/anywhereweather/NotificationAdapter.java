/*
 * Turns each notification map built by NotificationActivity into a list row. getView inflates a
 * fresh row every time. If the map's loc_key is one of the known alert or friend keys, the message
 * comes from a string resource formatted with the converted argument; otherwise it is the server's
 * text. The remaining text fields are copied from the map, and an indicator image is adjusted by
 * type.
 */
package com.elmebex.anywhereweather;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class NotificationAdapter extends ArrayAdapter<HashMap<String, Object>>
{
    private static final String sTag = "Notification Adapter";
    
    private int mResourceId = 0;
    private	LayoutInflater mInflater;
    private Context mContext;
    
    /**
     * Passes 0 to the superclass because getView inflates resourceId itself and never uses the
     * superclass's layout.
     */
    public NotificationAdapter(Context context, int resourceId, List<HashMap<String, Object>> Items)
    {
        super(context, 0, Items);
        
        mResourceId = resourceId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      
        mContext = context;
    }

    /**
     * Call after changing the backing list so the ListView redraws.
     */
    public void refresh() 
    {
  	  this.notifyDataSetChanged();        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	float density = mContext.getResources().getDisplayMetrics().density;
    	int pad2dp = Math.round(2 * density);//2dp
        //get view
        View view = mInflater.inflate(mResourceId, parent, false);
        
        TextView messageTextView;
        TextView unreadTextView;
        TextView idTextView;
        TextView eventTimeTextView;
        TextView typeTextView;
        TextView stationTextView;
        TextView sensorTextView;
        TextView channelTextView;
        
        ImageView indicatorImageView;
        
        // If the layout gives any of these ids to a different view type, the cast fails; the
        // exception is logged and rethrown.
        try
        {
        	messageTextView = (TextView)view.findViewById(R.id.messageTextView);
        	unreadTextView = (TextView)view.findViewById(R.id.unreadTextView);
        	idTextView = (TextView)view.findViewById(R.id.idTextView);
        	eventTimeTextView = (TextView)view.findViewById(R.id.eventTimeTextView);
        	typeTextView = (TextView)view.findViewById(R.id.typeTextView);
        	stationTextView = (TextView)view.findViewById(R.id.stationTextView);
        	sensorTextView = (TextView)view.findViewById(R.id.sensorTextView);
        	channelTextView = (TextView)view.findViewById(R.id.channelTextView);
        	indicatorImageView = (ImageView)view.findViewById(R.id.indicatorImageView);
        }
        catch (ClassCastException exception) 
        {
            Log.e(sTag, "Your layout must provide an image and a text view with ID's icon and text.", exception);
            throw exception;
        }
        
        // Maps each known loc_key to its format string resource and is rebuilt on every getView
        // call.
        HashMap<String, Object> messageIds = new HashMap<String, Object>();
        messageIds.put("PRESSURE_LOW", R.string.pressure_low);
        messageIds.put("PRESSURE_HIGH", R.string.pressure_high);
        messageIds.put("UV_LOW", R.string.uv_low);
        messageIds.put("UV_HIGH", R.string.uv_high);
        messageIds.put("HUMIDITY_LOW", R.string.humidity_low);
        messageIds.put("HUMIDITY_HIGH", R.string.humidity_high);
        messageIds.put("TEMPERATURE_LOW", R.string.temperature_low);
        messageIds.put("TEMPERATURE_HIGH", R.string.temperature_high);
        messageIds.put("RAINFALL_REACHED", R.string.rainfall_reached);
        messageIds.put("WIND_GUST_REACHED", R.string.wind_gust_reached);
        messageIds.put("FRIEND_REQUEST", R.string.friend_request);
        messageIds.put("FRIEND_REQUEST_ACCEPTED", R.string.friend_request_accepted);

        HashMap<String, Object> item = getItem(position);
        
        // loc_key must be non-null, because it is lower-cased below.
        String loc_key = (String)item.get("loc_key");
        String loc_args = (String)item.get("loc_args");
        
        loc_args = Utilities.getConvertedArgs(mContext, loc_key.toLowerCase(), loc_args);
        
        String message = null;
        
    	// For loc_key "UV_HIGH", the R.string.uv_high format is filled with the converted
    	// argument. Any key not in the table falls back to the server's "message". parseInt
    	// recovers the int id stored as an Object.
    	if (messageIds.containsKey(loc_key))
    	{
    		message = mContext.getResources().getString(Integer.parseInt(messageIds.get(loc_key).toString()), loc_args);
    	}
    	else
    	{
    		message = (String)item.get("message");
    	}
    	
    	messageTextView.setText(message);
    	unreadTextView.setText((String)item.get("unread"));
        idTextView.setText((String)item.get("id"));
        eventTimeTextView.setText((String)item.get("eventTime"));
        typeTextView.setText((String)item.get("type"));
        stationTextView.setText((String)item.get("station"));
        sensorTextView.setText((String)item.get("sensor"));
        channelTextView.setText((String)item.get("channel"));
        
        // A row with a null type gets the accepted drawable, and a WEATHER_ALERT row hides the
        // indicator. Other types keep the layout's default image. Each row is freshly inflated, so
        // nothing carries over from an earlier row.
        if(item.get("type") == null)
        {
        	indicatorImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.notification_new_accepted));
        }

        if(item.get("type") != null)
        {
        	if(item.get("type").toString().equals("WEATHER_ALERT"))
        	{
        		indicatorImageView.setVisibility(View.INVISIBLE);
        	}
        }
        
        return view;
    }

	private String getString(String string, String loc_args) {
		return null;
	}
}
