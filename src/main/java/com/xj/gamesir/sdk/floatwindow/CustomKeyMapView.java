/*
 * Builds a floating panel for editing a process-wide map from each source key code to the list of
 * codes it is remapped to, and stores that map along with an on/off flag. The constructor loads
 * the map through getKeyMaps, which reads a Java-serialized private file and otherwise falls back
 * to mapping 24 codes each to itself, then calls rebuildView. rebuildView tears down and recreates
 * the button bar and the scrolling rows from the static keymap. Every edit (adding through
 * showSelectView, removing by tapping an entry, reset, toggle) changes state first and then calls
 * rebuildView to redraw. The file is written only by the save and reset buttons, while the flag
 * lives in shared preferences and is mirrored into InputInterceptor.enableKeyCustMap.
 */
package com.xj.gamesir.sdk.floatwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xj.gamesir.sdk.InputInterceptor;
import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.model.GameSirButtonCode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A vertical LinearLayout whose content is rebuilt wholesale on each change; the selection panel
 * is the only child that survives a rebuild.
 */
public class CustomKeyMapView extends LinearLayout {
    /**
     * Shared by every instance and by the static lookups, so edits made here are visible to other
     * callers as soon as they happen, before any save. Rows are drawn in the map's iteration
     * order, which for the defaults is insertion order.
     */
    public static Map<Integer,List<Integer>> keymap = new LinkedHashMap<>();
    /**
     * Key of the boolean in the "sp_demo" preferences that holds whether custom mapping is on.
     */
    private static String enableKeyName = "enablecustmap";
    /**
     * Pixel size of the panel, copied from its layout params at the end of each rebuildView.
     * showSelectView reads viewWidth to center its cancel button, so it relies on a rebuild having
     * run first, which the constructor does.
     */
    public static int viewWidth, viewHeight;
    /**
     * Codes offered in the selection panel; the constructor fills it with the same 24 codes, in
     * the same order, that getKeyMaps uses as defaults.
     */
    private List<Integer> selectableKeys = new ArrayList<>();
    private AssetManager assets;
    SharedPreferences prefs = null;

    RelativeLayout buttonBar = null;
    ScrollView scrollContainer = null;
    /**
     * Non-null only while the selection panel is attached; showSelectView does nothing while it is
     * set, and removeSelectView clears it.
     */
    private RelativeLayout selectPanel = null;

    public CustomKeyMapView(Context context) {
        super(context);
        assets = context.getAssets();
        setOrientation(LinearLayout.VERTICAL);
        // Reuses the static map if it already holds entries, so a second instance sees unsaved
        // edits made through the first.
        keymap = getKeyMaps(context);

        selectableKeys.add(64);
        selectableKeys.add(128);
        selectableKeys.add(256);
        selectableKeys.add(512);
        selectableKeys.add(1);
        selectableKeys.add(2);
        selectableKeys.add(4);
        selectableKeys.add(8);
        selectableKeys.add(16384);
        selectableKeys.add(32768);
        selectableKeys.add(2048);
        selectableKeys.add(8192);
        selectableKeys.add(1024);
        selectableKeys.add(4096);
        selectableKeys.add(16);
        selectableKeys.add(32);
        selectableKeys.add(1048576);
        selectableKeys.add(2097152);
        selectableKeys.add(4194304);
        selectableKeys.add(8388608);
        selectableKeys.add(16777216);
        selectableKeys.add(33554432);
        selectableKeys.add(67108864);
        selectableKeys.add(134217728);

        // Builds the first view and sets viewWidth and viewHeight.
        rebuildView(context);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.5, 360 dp gives
     * 540.5 and so 540 px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Recreates the bar and the key list from keymap and is called after every edit. Any exception
     * is printed and swallowed, leaving whatever was built so far in place.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void rebuildView(final Context context)
    {
        LinearLayout.LayoutParams lp = new LayoutParams(dip2px(context, 360), dip2px(context, 300));
        try {
            // Removing the old bar and list first keeps repeated calls from stacking copies.
            // selectPanel is not touched, so an open selection panel stays, and the new bar and
            // list are appended after it in the vertical order.
            if (scrollContainer != null) {
                this.removeView(scrollContainer);
                scrollContainer = null;
            }
            if (buttonBar != null) {
                this.removeView(buttonBar);
                buttonBar = null;
            }
            // Fixes the panel at 360 x 300 dp on every rebuild.
            this.setLayoutParams(lp);
            GradientDrawable wrapDrawable = new GradientDrawable();
            wrapDrawable.setShape(GradientDrawable.RECTANGLE);
            wrapDrawable.setColor(Color.parseColor("#FF211b1a"));
            // The corner radius is given in pixels, unlike the stroke width, which goes through
            // dip2px.
            wrapDrawable.setCornerRadius(20);
            wrapDrawable.setStroke(dip2px(context, 1), Color.parseColor("#FFEBEBEB"));
            this.setBackground(wrapDrawable);

            buttonBar = new RelativeLayout(context);
            LinearLayout.LayoutParams blp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 50));
            this.addView(buttonBar, blp);

            Button btnsave = new Button(context);
            btnsave.setText("保存");
            // The four buttons are 60 dp wide at left margins 24, 108 (24+24+60), 192 and 276 dp,
            // leaving 24 dp gaps; the last ends at 336 dp inside the 360 dp panel.
            RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(dip2px(context,60), dip2px(context,50));
            saveParams.setMargins(dip2px(context,24), 0, 0, 0);
            btnsave.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try (FileOutputStream fos = context.openFileOutput("keymapdatas.txt", Context.MODE_PRIVATE)) {
                        // Private mode overwrites, so each save replaces the whole file
                        // with the current map.
                        ObjectOutput out = new ObjectOutputStream(fos);
                        out.writeObject(keymap);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when writing fails, because the exception is caught above, so the
                    // window closes whether or not the map was stored.
                    MyWindowManager.removeKeyMapWindow(context);
                }
            });
            buttonBar.addView(btnsave, saveParams);

            Button btncancel = new Button(context);
            btncancel.setText("取消");
            RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(dip2px(context,60), dip2px(context,50));
            cancelParams.setMargins(dip2px(context,24+24+60), 0, 0, 0);
            btncancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes without writing; edits already applied to the static keymap remain in
                    // memory, and getKeyMaps keeps returning them while the map is non-empty.
                    MyWindowManager.removeKeyMapWindow(context);
                }
            });
            buttonBar.addView(btncancel, cancelParams);

            Button btnreset = new Button(context);
            btnreset.setText("重置");
            RelativeLayout.LayoutParams resetParams = new RelativeLayout.LayoutParams(dip2px(context,60), dip2px(context,50));
            resetParams.setMargins(dip2px(context,24+24+24+120), 0, 0, 0);
            btnreset.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Trace: clearing and writing an empty map leaves the file with no
                        // entries; getKeyMaps then sees size 0, reads that empty map back and
                        // refills the 24 identity defaults into the static field, so its return
                        // value can be ignored. The defaults reach the file only on a later save.
                        keymap.clear();
                        FileOutputStream fos = context.openFileOutput("keymapdatas.txt", Context.MODE_PRIVATE);
                        ObjectOutput out = new ObjectOutputStream(fos);
                        out.writeObject(keymap);
                        out.close();
                        getKeyMaps(context);
                        rebuildView(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            buttonBar.addView(btnreset, resetParams);

            Button btnenabled = new Button(context);
            // The label names the action a tap will take, based on the current flag.
            if (InputInterceptor.enableKeyCustMap)
                btnenabled.setText("禁用");
            else
                btnenabled.setText("开启");
            RelativeLayout.LayoutParams enableParams = new RelativeLayout.LayoutParams(dip2px(context,60), dip2px(context,50));
            enableParams.setMargins(dip2px(context,24+24+24+24+180), 0, 0, 0);
            btnenabled.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Writes the inverted flag, then reads it back so
                        // InputInterceptor.enableKeyCustMap matches what is stored; if reading
                        // fails getCustMapEnabled gives false. The rebuild relabels this button.
                        enableCustMap(context, !InputInterceptor.enableKeyCustMap);
                        InputInterceptor.enableKeyCustMap = getCustMapEnabled(context);
                        rebuildView(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            buttonBar.addView(btnenabled, enableParams);

            // 按键列表滚动窗口
            scrollContainer = new ScrollView(context);
            LinearLayout.LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            scrollParams.setMargins(dip2px(context,10),dip2px(context,10),dip2px(context,10),dip2px(context,10));
            this.addView(scrollContainer, scrollParams);

            RelativeLayout rl = new RelativeLayout(context);
            // Rows sit inside a fixed 500 dp tall layout within the scroll view.
            LinearLayout.LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context,500));
            scrollContainer.addView(rl, listParams);

            Iterator<Map.Entry<Integer,List<Integer>>> iterator = keymap.entrySet().iterator();
            // Row index in 30 dp steps; each label is 20 dp tall, leaving a 10 dp gap.
            int row=0;
            while (iterator.hasNext()) {
                Map.Entry<Integer,List<Integer>> item = iterator.next();
                TextView tv = new TextView(context);
                tv.setText(GameSirButtonCode.getKeyCodeStr2(item.getKey().intValue()));
                tv.setPadding(dip2px(context,5),0,0,0);
                tv.setBackgroundColor(Color.parseColor("darkgray"));

                RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(dip2px(context,150), dip2px(context,20));
                labelParams.setMargins(0,dip2px(context,row*30),0,0);
                rl.addView(tv, labelParams);

                TextView btn = new TextView(context);
                btn.setText("+");
                btn.setGravity(Gravity.CENTER);
                // The tag carries the source code so the listener knows which entry the selection
                // panel adds to.
                btn.setTag(item.getKey());
                btn.setBackgroundColor(Color.parseColor("darkgray"));
                RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(dip2px(context,30), dip2px(context,20));
                addParams.setMargins(dip2px(context,152),dip2px(context,row*30),0,0);
                rl.addView(btn, addParams);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("sdk", "btn onclick and redraw");
                        Integer keyCode = (Integer) v.getTag();
                        // If a selection panel is already open, showSelectView returns early, so
                        // this key is ignored until that panel is closed; the rebuild leaves the
                        // open panel in place.
                        showSelectView(context,CustomKeyMapView.this,keyCode);
                        rebuildView(context);
                    }
                });
                List<Integer> keys = item.getValue();
                for (int i=0; i<keys.size(); i++) {
                    TextView tv2 = new TextView(context);
                    Log.e("sdk", "index:"+ i + " size:" + keys.size());
                    Log.e("sdk", "keys.get(index):" + keys.get(i));
                    tv2.setText(i + ":" + GameSirButtonCode.getKeyCodeStr2(keys.get(i)));
                    tv2.setBackgroundColor(Color.parseColor("darkgray"));
                    // The tag is "source:mapped", such as "64:128"; the click handler splits it
                    // back into two Integers.
                    tv2.setTag(item.getKey() + ":" + keys.get(i));
                    tv2.setPadding(dip2px(context,5),0,0,0);
                    RelativeLayout.LayoutParams mappedParams = new RelativeLayout.LayoutParams(dip2px(context,150), dip2px(context,20));
                    // The first mapped entry shares its label's row, and further ones take the
                    // following rows in the column at 184 dp.
                    mappedParams.setMargins(dip2px(context,184),dip2px(context,row*30),0,0);
                    rl.addView(tv2, mappedParams);
                    tv2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = (String)v.getTag();
                            String[] splits = tag.split(":");
                            // Ignores a tag that does not split into exactly two parts.
                            if (splits.length != 2)
                                return;
                            Integer map = Integer.parseInt(splits[0]);
                            Integer code = Integer.parseInt(splits[1]);
                            // code is an Integer, so List.remove(Object) removes the first equal
                            // element rather than an index; with duplicates, each tap removes one
                            // copy.
                            keymap.get(map).remove(code);
                            rebuildView(context);
                        }
                    });
                    row ++;
                }

                // Net effect: an entry takes max(1, keys.size()) rows. With 3 mapped codes
                // starting at row 4, entries fill rows 4, 5 and 6 and the loop leaves row at 7;
                // this makes 8, and the decrement brings it back to 7, the next label's row. With
                // none mapped, the label takes row 4 alone and the next starts at 5.
                row ++;
                if (keys.size() > 0)
                    row--;
            }

            Log.e("sdk", "set background wrapDrawable ");
            // These are pixel values, since the layout params were built with dip2px.
            viewWidth = getLayoutParams().width;
            viewHeight = getLayoutParams().height;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a selection panel to parent that lists selectableKeys; tapping one appends it to
     * keyCode's list, closes the panel and rebuilds. Only one panel exists at a time.
     */
    public void showSelectView(final Context context, final ViewGroup parent, final Integer keyCode) {
        if (selectPanel == null) {
            selectPanel = new RelativeLayout(context);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    dip2px(context,300));
            selectPanel.setBackgroundColor(Color.parseColor("#FF211b1a"));

            // These margins are raw pixels, not dp.
            lp.setMargins(10, 10, 10, 10);
            parent.addView(selectPanel, lp);
            Log.e("sdk", "showSelectView");

            TextView title = new TextView(context);
            title.setBackgroundColor(Color.parseColor("darkgray"));
            title.setText("为 " + GameSirButtonCode.getKeyCodeStr2(keyCode) + " 增加映射按键");
            title.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context,20));
            selectPanel.addView(title, titleParams);

            ScrollView svBtns = new ScrollView(context);
            RelativeLayout.LayoutParams svp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            svp.setMargins(dip2px(context,10),dip2px(context,30),dip2px(context,10),dip2px(context,10));
            selectPanel.addView(svBtns, svp);
            RelativeLayout rl = new RelativeLayout(context);
            LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context,400));
            listParams.setMargins(10, 10, 10, 10);
            svBtns.addView(rl, listParams);

            int index = 0;
            // index always equals i in this loop.
            for (int i=0; i<selectableKeys.size(); i++) {
                TextView tv = new TextView(context);
                Log.e("sdk", "index:"+ i + " size:" + selectableKeys.size());
                Log.e("sdk", "keys.get(index):" + selectableKeys.get(i));
                tv.setText(i + ":" + GameSirButtonCode.getKeyCodeStr2(selectableKeys.get(i)));
                tv.setBackgroundColor(Color.parseColor("darkgray"));
                tv.setPadding(dip2px(context,5),0,0,0);
                tv.setTag(selectableKeys.get(i));
                RelativeLayout.LayoutParams keyParams = new RelativeLayout.LayoutParams(dip2px(context,150), dip2px(context,20));
                // Two columns: even indexes at the left edge and odd ones at 180 dp, each pair
                // sharing a row; index 5 lands in the right column 60 dp down. The 24 codes take
                // 12 rows, 360 dp, within the 400 dp list.
                if ((index%2)==0)
                    keyParams.setMargins(0,dip2px(context,index/2*30),0,0);
                else
                    keyParams.setMargins(dip2px(context,180),dip2px(context,index/2*30),0,0);
                rl.addView(tv, keyParams);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer newCode = (Integer) v.getTag();
                        // Codes are not filtered, so picking one already in the list adds a second
                        // copy.
                        keymap.get(keyCode).add(newCode);
                        removeSelectView(context,parent);
                        rebuildView(context);
                    }
                });
                index ++;
            }

            Button canclebtn = new Button(context);
            canclebtn.setText("取消");
            RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(dip2px(context,100), dip2px(context,50));
            // Centers a 100 dp button within viewWidth: at density 2, (720 − 200) / 2 = 260 px
            // from the left.
            cancelParams.setMargins(((viewWidth-dip2px(context,100))/2), dip2px(context,250), 0, 0);
            canclebtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSelectView(context,parent);
                }
            });
            selectPanel.addView(canclebtn, cancelParams);
        }
    }

    /**
     * Does nothing when no panel is shown; clearing selectPanel lets the next showSelectView build
     * a fresh one.
     */
    public void removeSelectView(final Context context, final ViewGroup parent) {
        if (selectPanel != null) {
            parent.removeView(selectPanel);
            selectPanel = null;
        }
    }

    /**
     * Decodes the stream into a bitmap and wraps it; BitmapFactory.decodeStream returns null when
     * the data cannot be decoded.
     */
    public Drawable inputStream2Drawable(InputStream is) {
        return bitmap2Drawable(InputStream2Bitmap(is));
    }

    public Drawable bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    public Bitmap InputStream2Bitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Returns the cached static map when it has entries. Otherwise it reads the map from the
     * private file, ignoring any failure such as an absent file or bad data, and if the result is
     * still empty fills defaults that map each of 24 codes to a one-element list holding itself.
     * The static field is updated in place, so callers may ignore the return value.
     */
    public static Map<Integer, List<Integer>> getKeyMaps(final Context context) {
        if (keymap.size() > 0)
            return keymap;
        try (FileInputStream fis = context.openFileInput("keymapdatas.txt")) {
            ObjectInput in = new ObjectInputStream(fis);
            // Replaces the static field with the deserialized object rather than filling the
            // existing map.
            keymap = (Map<Integer, List<Integer>>) in.readObject();
            Log.e("sdk", "keymap string:" + keymap.toString());
            in.close();
        } catch (Exception ex) {
        }
        // Also reached when the file holds an empty map, which is what reset writes.
        if (keymap.size() == 0) {
            keymap.put(64, new ArrayList<Integer>());
            keymap.get(64).add(64);
            keymap.put(128, new ArrayList<Integer>());
            keymap.get(128).add(128);
            keymap.put(256, new ArrayList<Integer>());
            keymap.get(256).add(256);
            keymap.put(512, new ArrayList<Integer>());
            keymap.get(512).add(512);
            keymap.put(1, new ArrayList<Integer>());
            keymap.get(1).add(1);
            keymap.put(2, new ArrayList<Integer>());
            keymap.get(2).add(2);
            keymap.put(4, new ArrayList<Integer>());
            keymap.get(4).add(4);
            keymap.put(8, new ArrayList<Integer>());
            keymap.get(8).add(8);
            keymap.put(16384, new ArrayList<Integer>());
            keymap.get(16384).add(16384);
            keymap.put(32768, new ArrayList<Integer>());
            keymap.get(32768).add(32768);
            keymap.put(2048, new ArrayList<Integer>());
            keymap.get(2048).add(2048);
            keymap.put(8192, new ArrayList<Integer>());
            keymap.get(8192).add(8192);
            keymap.put(1024, new ArrayList<Integer>());
            keymap.get(1024).add(1024);
            keymap.put(4096, new ArrayList<Integer>());
            keymap.get(4096).add(4096);
            keymap.put(16, new ArrayList<Integer>());
            keymap.get(16).add(16);
            keymap.put(32, new ArrayList<Integer>());
            keymap.get(32).add(32);
            keymap.put(1048576, new ArrayList<Integer>());
            keymap.get(1048576).add(1048576);
            keymap.put(2097152, new ArrayList<Integer>());
            keymap.get(2097152).add(2097152);
            keymap.put(4194304, new ArrayList<Integer>());
            keymap.get(4194304).add(4194304);
            keymap.put(8388608, new ArrayList<Integer>());
            keymap.get(8388608).add(8388608);
            keymap.put(16777216, new ArrayList<Integer>());
            keymap.get(16777216).add(16777216);
            keymap.put(33554432, new ArrayList<Integer>());
            keymap.get(33554432).add(33554432);
            keymap.put(67108864, new ArrayList<Integer>());
            keymap.get(67108864).add(67108864);
            keymap.put(134217728, new ArrayList<Integer>());
            keymap.get(134217728).add(134217728);
        }
        return keymap;
    }

    /**
     * Stores the flag with commit, which writes synchronously; failures are logged, not thrown.
     */
    public static void enableCustMap(Context context,boolean v) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                "sp_demo", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean(enableKeyName, v);
            spe.commit();
        } catch (Exception ex) {
            LogUtil.e(GamesirUtil.LOGTAG, ex.toString());
        }
    }

    /**
     * Gives false both when the key was never stored and when reading throws.
     */
    public static boolean getCustMapEnabled(Context context) {
        boolean target = false;
        try {
            SharedPreferences sp = context.getSharedPreferences(
                "sp_demo", Context.MODE_PRIVATE);
            target = sp.getBoolean(enableKeyName, false);
        } catch (Exception ex) {
            LogUtil.e(GamesirUtil.LOGTAG, ex.toString());
        }
        return target;
    }

    /**
     * A plain lookup in the static map that returns null for a code with no entry; it does not
     * read the file, so it sees only what the constructor or the other getKeyMaps has loaded.
     */
    public static List<Integer> getKeyMaps(final int key) {
        return keymap.get(key);
    }
}
