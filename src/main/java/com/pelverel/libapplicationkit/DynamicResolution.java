/*
 * Keeps one shared record of the display size and a render size scaled from it. initialize reads
 * the display metrics, and initViewSize may replace them once. computeSize sets the render size
 * and scale from a fraction, given directly or looked up by device name in rules added through
 * addRuleDevice. onConfigurationChanged keeps both sizes' width and height in line with the
 * orientation.
 */
package com.pelverel.libapplicationkit;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

public class DynamicResolution {
	
	public static class Size {
		
		public int _width  = 0;
		public int _height = 0;
		
		public Size(int width, int height) {
			
			this._width  = width; 
			this._height = height; 
		}
		
		void swapSize() {
			
			int tmp = this._width;
			
			this._width  = this._height;	
			this._height = tmp;	
		}
	}
	
	private float _scale = 1.0f;

	private Size _deviceSize;		// 오리지널 해상도
	private Size _renderSize;		// 조절된 해상도
	private boolean _bInitSize = false; // 사이즈가 잡혔는가
	
	private Map<String, Float> _ruleDevices;
	
	private DynamicResolution() {
	}
	
	private static class SingletonHolder {
		private static DynamicResolution instance = new DynamicResolution();
	}
 
	public static DynamicResolution getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Must be called before any other instance method, since the sizes and rule map stay null
	 * until then; calling it again resets both sizes to the display and discards added rules.
	 */
	public void initialize(Context context) {
		
		Resources rs = context.getResources();
		
		Point windowsSize = new Point(rs.getDisplayMetrics().widthPixels, rs.getDisplayMetrics().heightPixels);

		_deviceSize = new Size(windowsSize.x, windowsSize.y);
		_renderSize = new Size(windowsSize.x, windowsSize.y);
		
		_ruleDevices = new HashMap<String, Float>();
	}
	
	/**
	 * Only the first call has effect because the flag is never cleared; it overwrites both sizes
	 * with the given view dimensions.
	 */
	public void initViewSize(int width, int height) {
		if(!_bInitSize) {
			_deviceSize._width = width;
			_deviceSize._height = height;
			
			_renderSize._width = width;
			_renderSize._height = height;
			
			_bInitSize = true;
		}
	}
	
	public Size getRenderSize() {
		return _renderSize;
	}
	
	public Size getDeviceSize() {
		return _deviceSize;
	}
	
	public void addRuleDevice(String deviceName, float frac) {
		
		_ruleDevices.put(deviceName, frac);
	}
	
	/**
	 * With no matching rule, render size and scale stay as they were.
	 */
	public void computeSize(String deviceName) {
		for(String key : _ruleDevices.keySet()) {
			if(key.equals(deviceName)) {
				Float frac = _ruleDevices.get(deviceName);
				computeSize(frac.floatValue());
			}
		}
	}
	
	/**
	 * Restarts from the device size, so repeated calls don't compound; 1080x1921 with 0.5 gives
	 * 540x960, the cast truncating 960.5.
	 */
	public void computeSize(float frac) {
		
		_renderSize._width = _deviceSize._width;
		_renderSize._height = _deviceSize._height;
		
		if(frac != 1.0f) {
			_renderSize._width = (int)(_deviceSize._width * frac);
			_renderSize._height = (int)(_deviceSize._height * frac);
		}
		
		_scale = frac;
	}
	
	/**
	 * Landscape turns 1080x1920 into 1920x1080; sizes already matching, or other orientations, are
	 * left unchanged.
	 */
	public void onConfigurationChanged(Configuration newConfig){
        
        if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
        	if(_deviceSize._width < _deviceSize._height)
            	_deviceSize.swapSize();
        	if(_renderSize._width < _renderSize._height)
        		_renderSize.swapSize();
        }
        else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
        	if(_deviceSize._height < _deviceSize._width)
            	_deviceSize.swapSize();
        	if(_renderSize._height < _renderSize._width)
        		_renderSize.swapSize();
        }
    }
	
	public float getScale() { 
		return _scale;
	}
	
}
