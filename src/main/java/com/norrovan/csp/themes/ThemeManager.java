/*
 * Loads a UI theme packaged as classpath resources under /assets/themes/<name> and turns it into
 * colors, images, drawables and color state lists for views. setTheme stores the chosen name in
 * shared preferences, reads Manifest.xml into a ThemeInfo and color.txt into a name-to-color map,
 * then notifies the registered IThemeChange listeners. The constructor calls setTheme with the
 * stored name, so the instance returned by the first getInstance already has a theme loaded. Color
 * getters look names up in that map, while images are decoded on demand from the theme's images
 * folder and cached in the ImageLoader memory cache under their full path.
 */
package com.norrovan.csp.themes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ThemeManager {
    
    private static String logTag = "ThemeManager";
    
    //主题名称
    private String themeName;
    //当前主题信息：如主题名、版本、适用APP版本等
    private ThemeInfo themeInfo;
    //主题的颜色列表
    private final Map<String,Integer> colors = new HashMap<String, Integer>();
    private final ArrayList<IThemeChange> themeChangeListeners = new ArrayList<IThemeChange>();      //主题更改观察者
    /**
     * Read when the singleton is built, so CspApplication.instance must already be set before the
     * first getInstance call, or construction fails with a NullPointerException.
     */
    private Context context = CspApplication.instance.getApplicationContext();
    
    /**
     * One shared options object used for every image decode in loadDrawable, so the scaling set in
     * the constructor applies to all theme images alike.
     */
    private BitmapFactory.Options opts = new BitmapFactory.Options(); 
    
    //窗口背景动画
    private AnimationDrawable animationDrawable;


    /**
     * Builds the single instance: opens the preferences, sets decode options once for every image,
     * then loads the stored theme ("default" when none is stored).
     */
    private ThemeManager(){
        // Must be assigned before setTheme below, because setTheme both reads the stored name and
        // writes the new one through this field.
        preferences = context.getSharedPreferences("themeSharedPreferences", Context.MODE_PRIVATE); 
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888; 
        // A sample size of 1 decodes at full resolution; the only resizing comes from the density
        // pair set next.
        opts.inSampleSize = 1;
        opts.inPurgeable = true;
        opts.inInputShareable=true;

        // Images are treated as drawn for 320 dpi and rescaled to the device density while
        // decoding. For example, a 100 px wide image decodes to 150 px on a 480 dpi screen and to
        // 50 px on a 160 dpi screen.
        opts.inDensity = 320; //指定所支持的densityDpi
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        opts.inTargetDensity = dpi; //将会缩放！
        opts.inScreenDensity = dpi;
        
        // themeName is still null here, so the same-name guard in setTheme cannot skip this first
        // load; with nothing stored the theme "default" is loaded.
        setTheme(preferences.getString("currentTheme", "default"));
    }
    
    /**
     * Holder class: the instance is created when getInstance first touches this class, and the
     * JVM's class initialisation runs the constructor only once even if several threads call
     * getInstance together.
     */
    private static class SingletonHolder {    
        static final ThemeManager instance = new ThemeManager(); 
    }  
    
    public static  ThemeManager getInstance() {
        return SingletonHolder.instance;
    }
    
    public String getThemeName(){
        // Returns the name read from the loaded manifest, not the requested name; it is "" only
        // before any manifest has parsed. If a later manifest fails to parse, the previous theme's
        // ThemeInfo and name remain.
        return themeInfo!=null?themeInfo.themeName:"";
    }
    
    //设置当前主题
    public void setTheme(String theme){
        // A null or empty name, or the name already current, is a no-op: nothing is stored,
        // reloaded or announced, so repeated calls with the same theme cost nothing.
        if ((theme==null)||(theme.length()==0)||theme.equals(themeName))
            return;
        // Set before loading, so loadDrawable builds image paths from the new theme; it stays set
        // even when the theme's files fail to load.
        themeName = theme;
        
		// apply() writes the preference in the background; the name is stored whether or not the
		// theme files below load.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("currentTheme", themeName);
		editor.apply();
        
        String path = getThemePath(theme);
        
        // Manifest first, then colors; loadColors clears the map before filling it, so after a
        // switch no color of the previous theme remains.
        parseManifest(path + "/Manifest.xml");
        loadColors(path + "/color.txt");
        
        // Any window background animation from the previous theme is stopped and dropped so it is
        // not shown under the new theme.
        if (animationDrawable!=null)
            animationDrawable.stop();
        animationDrawable = null;

        // A copy is walked, so a listener may add or remove listeners while it refreshes.
        ArrayList<IThemeChange> listeners;
        // The copy is taken under the same lock used by add and remove, so it never sees a
        // half-updated list.
        synchronized (themeChangeListeners) {
            listeners = new ArrayList<IThemeChange>(themeChangeListeners);
        }
        // Listeners run on the calling thread after the colors are loaded, so a listener can read
        // the new values through getColor and getDrawable.
        for (IThemeChange listener : listeners) {
            listener.onThemeChange();
        }
    }
    
    private String getThemePath(String themeName) {
        // A classpath path, not a file-system path; for example "default" gives
        // "/assets/themes/default", and getResourceAsStream resolves the leading slash from the
        // classpath root.
        String path = "/assets/themes/" + themeName;
        return path;
    }
    
    //预处理主题的 Manifest 文件
    private void parseManifest(String xmlFile) {
        // Empty or null path means nothing to read; themeInfo is left as it was.
        if ((xmlFile==null)||(xmlFile.length()==0))
            return;
        // This check looks at the file system under the same string, while the actual read below
        // goes through the class loader.
        File tPath = new File(xmlFile);
        if (tPath.isDirectory()){
            Log.e(logTag, "主题的 Manifest 文件路径错误");
            return;
        }
        InputStream in = null;
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            in = getClass().getResourceAsStream(xmlFile);
            Document doc = builder.parse(in);
            // Only direct children of the root element are read; nested elements deeper than one
            // level are not visited.
            Element root = doc.getDocumentElement();
            NodeList notes = root.getChildNodes();
            // A fresh ThemeInfo is created only after the document parsed, so a parse failure
            // leaves the previous theme's info in place.
            themeInfo = new ThemeInfo();
            for (int i = 0, size = notes.getLength(); i < size; i++) {
                Node note = notes.item(i);
                // Text and whitespace nodes between tags are skipped, and element names not listed
                // below are ignored.
                if (note.getNodeType() == Node.ELEMENT_NODE) {
                    Element childElement = (Element) notes.item(i);
                    if ("Version".equals(childElement.getNodeName())) {
                        // Each value is the text of the element's first child. An empty element
                        // has no child, so this throws a NullPointerException that the catch
                        // further down logs; tags already read keep their values and later tags
                        // are not read.
                        themeInfo.version = childElement.getFirstChild().getNodeValue();
                    } else if("ThemeName".equals(childElement.getNodeName())) {
                        themeInfo.themeName = childElement.getFirstChild().getNodeValue();
                    } else if("ThemeDisplayName".equals(childElement.getNodeName())) {
                        themeInfo.displayName = childElement.getFirstChild().getNodeValue();
                    } else if("Description".equals(childElement.getNodeName())) {
                        themeInfo.description = childElement.getFirstChild().getNodeValue();
                    } else if("AppMinVersion".equals(childElement.getNodeName())) {
                        themeInfo.appMinVersion = childElement.getFirstChild().getNodeValue();
                    } else if("AppMaxVersion".equals(childElement.getNodeName())) {
                        themeInfo.appMaxVersion = childElement.getFirstChild().getNodeValue();
                    } else if("Platform".equals(childElement.getNodeName())) {
                        themeInfo.platform = childElement.getFirstChild().getNodeValue();
                    } else if("PublishTime".equals(childElement.getNodeName())) {
                        String date = childElement.getFirstChild().getNodeValue();
                        if ((date!=null)&&(date.length()>0)){
                            try {
                                // Expected pattern is a four-digit year, month and day joined by
                                // dashes, then a 24-hour time with seconds; text that does not
                                // match is logged and the field stays unset while parsing
                                // continues.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                themeInfo.publishTime = sdf.parse(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if("Publisher".equals(childElement.getNodeName())) {
                        themeInfo.publisher = childElement.getFirstChild().getNodeValue();
                    } else if("InvalidTime".equals(childElement.getNodeName())) {
                        String date = childElement.getFirstChild().getNodeValue();
                        if ((date!=null)&&(date.length()>0)){
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                themeInfo.invalidTime = sdf.parse(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e){
            //主题资源文件缺失
            Log.e(logTag, "主题的 Manifest 文件不存在");
        } catch (IOException e) {
            Log.e(logTag, "对主题的 Manifest 文件读取失败："+e.getMessage());
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e(logTag, "Manifest element is empty: "+e.getMessage());
        } finally {
            // The stream is closed in every outcome, including the early parse failures.
            if (in!=null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
    
    //读取主题颜色
    private void loadColors(String file){
        // Cleared before any check, so on a bad path or missing resource the map is empty and
        // every getColor call returns 0.
        colors.clear();
        if ((file==null)||(file.length()==0))
            return ;
        File tPath = new File(file);
        if (tPath.isDirectory()){
            Log.e(logTag, "主题的颜色列表文件路径错误");
            return ;
        }
        InputStream in = null;
        InputStreamReader fin = null;
        BufferedReader reader = null;
        try {
            in = getClass().getResourceAsStream(file);
            // A theme without color.txt is not an error here; it simply leaves the map empty.
            if (in==null)
                return;
            // Decoded with the platform default charset, so the file should use characters that
            // charset reads correctly.
            fin = new InputStreamReader(in, Charset.defaultCharset());
            reader = new BufferedReader(fin);
            String line = null;
            while ((line=reader.readLine())!=null) {
                if (line.length()>0){
                    // Each line is name, colon, color, optionally followed by a space and other
                    // text. For example "public_titlebar_bgcolor: #FF336699 title bar" splits into
                    // "public_titlebar_bgcolor" and " #FF336699 title bar", and the second part
                    // trims to its first word "#FF336699". A line with a second colon, or "name:"
                    // with nothing after it, does not split into exactly two parts and is skipped.
                    String[] sa = line.split(":");
                    if (sa.length==2){
                        sa[0] = sa[0].trim();
                        sa[1] = sa[1].trim().split(" ")[0];
                        if ((sa[0].length()>0)&&(sa[1].length()>0)) {
                            try {
                                // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few color
                                // names; anything else throws and is logged and skipped. A name
                                // repeated in the file keeps the color from its last line.
                                colors.put(sa[0], Color.parseColor(sa[1])); 
                            } catch (IllegalArgumentException e) {
                                Log.e(logTag, e.getMessage()+":"+sa[0]+":"+sa[1]);
                            } 
                        }
                    }
                }
            }
        } catch (FileNotFoundException e){
            //主题资源文件缺失
            Log.e(logTag, "主题的颜色列表文件不存在");
        } catch (IOException e) {
            Log.e(logTag, "对主题颜色文件读取失败："+e.getMessage());
        } finally{
            // Closed in reverse order of opening; closing the reader already closes the layers
            // under it, and closing them again has no further effect.
            if (reader!=null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (fin!=null)
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (in!=null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
    
    //添加主题换肤监听
    public void addThemeChangeListener(IThemeChange listener){
        // Null is ignored and a listener already present (by equals) is not added again, so each
        // listener is called once per theme switch.
        if (listener==null) 
            return;
        synchronized (themeChangeListeners) {
            if (!themeChangeListeners.contains(listener)) {
                themeChangeListeners.add(listener);
            }
        }
    }
    //删除主题换肤监听
    public void removeThemeChangeListener(IThemeChange listener){
        if (listener==null) 
            return;
        synchronized (themeChangeListeners) {
            // Removes the first equal entry; a listener never added is ignored.
            int index = themeChangeListeners.indexOf(listener);
            if (index>=0) {
                themeChangeListeners.remove(index);
            }
        }
    }
    
    //获取颜色值
    public int getColor(String key) {
        // 0 is fully transparent black, so a missing color makes backgrounds and text invisible
        // instead of failing.
        int color = 0;
        if ((key!=null)&&(key.length()>0)) {
            // Only a non-empty key that is absent from the map is logged; null or empty keys
            // return 0 silently.
            if (colors.containsKey(key)) {
                color = colors.get(key);
            } else {
                Log.e(logTag, "getColor error: "+key+" not found！！！");
            }
        }
        return color;
    }
   
    //获取图片资源，图片来源于当前主题的 images 目录
    public Drawable getDrawable(String name) {
        // Null or empty names return null without touching the image cache.
        if ((name==null)||(name.length()==0))
            return null;
        return loadDrawable(name);
    }
    
    private SharedPreferences preferences;
    
    private  Drawable loadDrawable(String name) {
    	String path ="";
        Drawable drawable = null;
        if (name!=null) {
            int len = name.length();
            try {
                if ( len > 0 ) {
                	// The cache key is the full path, so images with the same file name in
                	// different themes are cached separately.
                	path = getThemePath(themeName) + "/images/"+name;
                    //取图片缓存
                    Bitmap image = ImageLoader.getInstance().getMemoryCache().get(path);
                    if (image==null) {
                        InputStream in = getClass().getResourceAsStream(path);
                        // Decoded with the shared options, so the bitmap is already scaled from
                        // 320 dpi to the device density.
                        image = BitmapFactory.decodeStream(in,null,opts);
                        // Any failure here, including a missing resource, reaches the catch below,
                        // is logged and the method returns null.
                        in.close();
                        //把图片放入缓存
                        ImageLoader.getInstance().getMemoryCache().put(path, image);
                    }
                    if (image!=null) {
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        // Marks the bitmap with the device density so the drawable's intrinsic
                        // size equals its pixel size and it is not scaled a second time; a 150 px
                        // bitmap on a 480 dpi screen stays 150 px.
                        image.setDensity(dm.densityDpi);
                        // getNinePatchChunk returns null for an ordinary bitmap and
                        // isNinePatchChunk(null) is false, so only bitmaps carrying a nine-patch
                        // chunk become stretchable NinePatchDrawables, with empty padding.
                        byte[] chunk = image.getNinePatchChunk();
                        drawable = NinePatch.isNinePatchChunk(chunk)
                                ? new NinePatchDrawable(context.getResources(), image, chunk, new Rect(), null)
                                : new BitmapDrawable(context.getResources(), image);
                    }
                }
            } catch (Exception e) {
                Log.e(ThemeManager.logTag, "loadDrawable " + name + " error:"+e.getMessage());
            }
        }
        return drawable;
    }
    
    //设置图片view的选择事件
    public void setImageViewSelector( ImageView el, String normalName, String focusName ){
        // Made clickable so the pressed state can occur and the pressed image below can show.
        el.setClickable(true);
        Drawable normal = loadDrawable(normalName);
        Drawable focus = loadDrawable(focusName);
        StateListDrawable sd = new StateListDrawable(); 
        // StateListDrawable uses the first entry whose states all match, in the order added.
        // Selected, pressed and focused each show the focus image, and the empty state set matches
        // everything, so it must stay last or it would hide the others.
        sd.addState( new int[] {android.R.attr.state_selected}, focus);
        sd.addState( new int[] {android.R.attr.state_pressed}, focus);
        sd.addState( new int[] {android.R.attr.state_focused}, focus);
        sd.addState( new int[] {}, normal);
        el.setImageDrawable(sd);
    }
    
    //标题栏的<新建>图标
    public Drawable getTitleBarCreateDrawable() {
        return getDrawable("public_titlebar_create.png");
    }
    
    //标题栏的<搜索>图标
    public Drawable getTitleBarSearchDrawable() {
        return getDrawable("public_titlebar_magnifier.png");
    }

    // Title bar background selector
    public Drawable getTitleBarBackgroundSelector() {
        // Colors come from the theme map, so a missing key here gives a transparent title bar.
        Drawable normalBg = new ColorDrawable(getColor("public_titlebar_bgcolor"));
        Drawable pressedBg = new ColorDrawable(getColor("public_titlebar_button_bgcolor_press"));
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_selected }, pressedBg);
        sd.addState(new int[] { android.R.attr.state_pressed }, pressedBg);
        sd.addState(new int[] { android.R.attr.state_focused }, pressedBg);
        sd.addState(new int[] {}, normalBg);
        return sd;
    }
    
    //设置默认背景的选择器
    public void setViewBackgroundSelector(View el, String normalColorName, String focusColorName){
        // Made clickable so the pressed state can occur.
        el.setClickable(true);
        Drawable normal = new ColorDrawable(getColor(normalColorName));
        Drawable focus = new ColorDrawable(getColor(focusColorName));
        StateListDrawable sd = new StateListDrawable(); 
        sd.addState( new int[] {android.R.attr.state_selected}, focus);
        sd.addState( new int[] {android.R.attr.state_pressed}, focus);
        sd.addState( new int[] {android.R.attr.state_focused}, focus);
        sd.addState( new int[] {}, normal);
        // A new StateListDrawable per call, because one drawable keeps a single current state and
        // cannot serve several views at once.
        el.setBackgroundDrawable(sd);
    }
    
    private ColorStateList createColorStateListFromNames( String normalName, String focusName, String checkName, String disableName) {
        // Each name goes through getColor, so an unknown name becomes 0 and shows as transparent
        // in that state.
        return createColorStateList(getColor(normalName), getColor(focusName), getColor(checkName), getColor(disableName));
    }

    private ColorStateList createColorStateList(int normal, int focus, int check, int disable) {
        // The colors line up with the state sets below one by one; ColorStateList picks the first
        // set the view's states contain. Pressed and enabled gives focus; enabled and focused
        // gives check; enabled otherwise gives normal; focused but disabled gives check; disabled
        // and unfocused in a focused window gives disable; anything else gives normal. So a
        // disabled view uses the disable color only while its window has focus.
        int[] colors = new int[] { focus, check, normal, check, disable, normal };
        int[][] states = new int[][] { new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, new int[] {android.R.attr.state_enabled},
                new int[] { android.R.attr.state_focused }, new int[] {android.R.attr.state_window_focused}, new int[] {} };
        ColorStateList sl = new ColorStateList(states, colors);
        return sl;
    }
    
    //标题栏份文字按钮的颜色选择器
    public ColorStateList getTitleBarTextButtonColors() {
        // The disabled text color is read from a background color key.
        return createColorStateListFromNames("public_titlebar_textbuttoncolor",
                "public_titlebar_highlight_textbuttoncolor",
                "public_titlebar_highlight_textbuttoncolor",
                "public_button1_disable_bgcolor");
    }
    //列表标题的颜色选择器
    public ColorStateList getListViewTitleColors() {
        // Only the disabled case, in a focused window, differs; every other state uses the title
        // text color.
        return createColorStateListFromNames("public_listview_titletextcolor",
                "public_listview_titletextcolor",
                "public_listview_titletextcolor",
                "public_listview_aidtextcolor");
    }
    //工具栏份文字按钮的颜色选择器
    public ColorStateList getToolBarTextButtonColors() {
        return createColorStateListFromNames("public_toolbar_textbuttoncolor",
                "public_toolbar_highlight_textbuttoncolor",
                "public_toolbar_highlight_textbuttoncolor",
                "public_toolbar_disable_textbuttoncolor");
    }
    //警告按钮的颜色选择器
    public ColorStateList getWarningButtonColors() {
        return createColorStateListFromNames("public_warningbutton_bgcolor",
                "public_warningbutton_highlight_bgcolor",
                "public_warningbutton_highlight_bgcolor",
                "public_warningbutton_disable_bgcolor");
    }

    //设置有描边的背景边框
    public void setViewBorderDrawable(View el, String strokeName, String fillName){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getColor(fillName));
        // Radius 2 and stroke width 1 are in pixels, not dp, so they look thinner on denser
        // screens.
        shape.setCornerRadius(2);
        shape.setStroke(1, getColor(strokeName));
        el.setBackgroundDrawable(shape);
    }
    
    //设置 EditText 的样式
    public void applyEditTextStyle(EditText el){
        // Fill stays the same in every state; only the border color changes when the field is
        // selected, pressed or focused.
        setViewSelectorBackground(el, "public_textview_bgcolor", "public_textview_bordercolor",
                "public_textview_highlight_bordercolor");
    }

    //设置 Button 的样式
    public void applyButtonStyle(Button el){
        // Built anew for each button, so buttons never share drawable state.
        el.setBackgroundDrawable(getPrimaryButtonDrawable());
    }

    private GradientDrawable createRoundedDrawable(String strokeName, String fillName) {
        // Defaults of 1 px stroke and 2 px corner radius for the theme's rounded shapes.
        return createRoundedDrawableFromNames(strokeName, fillName, 1, 2.0f);
    }

    private GradientDrawable createRoundedDrawableFromNames(String strokeName, String fillName, int strokeWidth, float radius) {
        return createRoundedDrawableFromColors(getColor(strokeName), getColor(fillName), strokeWidth, radius);
    }

    private GradientDrawable createRoundedDrawableFromColors(int stroke, int fill, int strokeWidth, float radius) {
        // Non-positive inputs fall back to defaults: a stroke width of 0 becomes 1 px and a radius
        // of -1 becomes 2.0 px.
        int width = strokeWidth > 0 ? strokeWidth : 1;
        float cornerRadius = radius <= 0 ? 2.0f : radius;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setCornerRadius(cornerRadius);
        shape.setStroke(width, stroke);
        return shape;
    }
    
    //设置有描边的背景边框色及背景色选择器
    private void setViewSelectorBackground(View el, String fillName, String unselectStrokeName, String selectedStrokeName){
        // Both shapes share the fill color and differ only in stroke color.
        GradientDrawable unselectShape = createRoundedDrawable(unselectStrokeName, fillName);
        GradientDrawable selectedShape = createRoundedDrawable(selectedStrokeName, fillName);
        StateListDrawable sd = new StateListDrawable();
        sd.addState( new int[] {android.R.attr.state_selected}, selectedShape);
        sd.addState( new int[] {android.R.attr.state_pressed}, selectedShape);
        sd.addState( new int[] {android.R.attr.state_focused}, selectedShape);
        sd.addState( new int[] {}, unselectShape);
        el.setBackgroundDrawable(sd);
    }

    //设置按钮的文字颜色及图片背景选择器
    public void setViewSelectorBackground(TextView el, String normalColorName, String pressedColorName,
                                          String normalImage, String pressedImage){
        // Either image may be null when missing, in which case that state shows no image.
        Drawable normal = loadDrawable(normalImage);
        Drawable pressed = loadDrawable(pressedImage);
        StateListDrawable sd = new StateListDrawable();
        sd.addState( new int[] {android.R.attr.state_selected}, pressed);
        sd.addState( new int[] {android.R.attr.state_pressed}, pressed);
        sd.addState( new int[] {android.R.attr.state_focused}, pressed);
        sd.addState( new int[] {}, normal);
        el.setBackgroundDrawable(sd);
        // The disabled color is the normal color, so a disabled view in a focused window keeps its
        // normal text color.
        el.setTextColor(createColorStateListFromNames(normalColorName, pressedColorName, pressedColorName, normalColorName));
    }

    public Drawable getEditTextBackground() {
        // The same look as applyEditTextStyle, returned instead of applied.
        GradientDrawable unselectedShape = createRoundedDrawable("public_textview_bordercolor", "public_textview_bgcolor");
        GradientDrawable selectedShape = createRoundedDrawable("public_textview_highlight_bordercolor", "public_textview_bgcolor");
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_selected }, selectedShape);
        sd.addState(new int[] { android.R.attr.state_pressed }, selectedShape);
        sd.addState(new int[] { android.R.attr.state_focused }, selectedShape);
        sd.addState(new int[] {}, unselectedShape);
        return sd;
    }

    private Drawable getPrimaryButtonDrawable() {
        // Stroke and fill use the same key, so the border blends into the fill.
        GradientDrawable unselectShape = createRoundedDrawable("public_button1_bgcolor",
                "public_button1_bgcolor");
        GradientDrawable selectedShape = createRoundedDrawable("public_button1_highlight_bgcolor",
                "public_button1_highlight_bgcolor");
        // The disabled shape uses the bordered style, with corner radius 5 px instead of 2 px.
        GradientDrawable disableShape = createBorderedDrawable("public_button1_disable_bgcolor",
                "public_button1_disable_bgcolor");
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_selected }, selectedShape);
        sd.addState(new int[] { android.R.attr.state_pressed }, selectedShape);
        sd.addState(new int[] { android.R.attr.state_focused }, selectedShape);
        // The negative attribute matches when the view is not enabled. Because it comes after
        // selected, pressed and focused, a disabled button that is focused still shows the
        // highlight shape.
        sd.addState(new int[] { -android.R.attr.state_enabled }, disableShape);
        sd.addState(new int[] {}, unselectShape);
        return sd;
    }

    //设置 TextView 的样式
    public void applyTextViewColor(TextView textView) {
        // The color is read once when called; a later theme switch needs another call, for example
        // from a listener.
        textView.setTextColor(getColor("public_listview_titletextcolor"));
    }

    public void setCheckBoxDrawables(CheckBox checkbox, String normalName, String disableName) {
        Drawable normal = getDrawable(normalName);
        Drawable disable = getDrawable(disableName);
        StateListDrawable sd = new StateListDrawable();

        // Checked shows the first image; every unchecked state, enabled or not, falls to the
        // second image, so the second name is the unchecked look.
        sd.addState(new int[] { android.R.attr.state_checked }, normal);
        sd.addState(new int[] { android.R.attr.state_enabled }, disable);
        sd.addState(new int[] {}, disable);
        checkbox.setButtonDrawable(sd);
    }

    private Drawable createCheckBoxDrawable(String normalName, String checkName,String disableName) {
        // Images are assigned by position, not by the local variable names: the first name is
        // shown when checked, the second when enabled and unchecked, and the third in all other
        // states.
        Drawable normal = getDrawable(normalName);
        Drawable disable = getDrawable(checkName);
        Drawable check = getDrawable(disableName);
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_checked }, normal);
        sd.addState(new int[] { android.R.attr.state_enabled }, disable);
        sd.addState(new int[] {}, check);
        return sd;
    }

    public Drawable getCheckBoxDrawable() {
        // Checked shows checkbox_checked_ico.png, enabled and unchecked shows
        // checkbox_normal_ico.png, and disabled and unchecked shows cm_radio_enable.png.
        return createCheckBoxDrawable("checkbox_checked_ico.png","checkbox_normal_ico.png","cm_radio_enable.png");
    }
    
    public void setButtonStyle(Button button, String textColor,String textBgSelectColor, String bgColor,String bgSelectColor) {
        // Despite the parameter names, both backgrounds are image names passed to getDrawable,
        // while the two text parameters are color keys.
        Drawable normalDrawable = getDrawable(bgColor);
        Drawable clickDrawable = getDrawable(bgSelectColor);
        
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_selected }, clickDrawable);
        sd.addState(new int[] { android.R.attr.state_pressed }, clickDrawable);
        sd.addState(new int[] { android.R.attr.state_focused }, clickDrawable);
        sd.addState(new int[] {}, normalDrawable);
        
        button.setBackgroundDrawable(sd);
        // Disabled text in a focused window uses the normal text color, as the normal color is
        // passed as the disable color.
        button.setTextColor(createColorStateListFromNames(textColor, textBgSelectColor, textBgSelectColor, textColor));
    }

    /**
     * Takes ARGB values directly instead of theme keys; the stroke is the same in both states,
     * only fill and text change.
     */
    public void setButtonStyleWithColors(Button button, int stroke, int normalFill, int pressedFill, int normalText, int pressedText, int strokeWidth, float radius) {
        GradientDrawable normalShape = createRoundedDrawableFromColors(stroke, normalFill, strokeWidth, radius);
        GradientDrawable pressedShape = createRoundedDrawableFromColors(stroke, pressedFill, strokeWidth, radius);

        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[] { android.R.attr.state_selected }, pressedShape);
        stateList.addState(new int[] { android.R.attr.state_pressed }, pressedShape);
        stateList.addState(new int[] { android.R.attr.state_focused }, pressedShape);
        stateList.addState(new int[] {}, normalShape);

        button.setBackgroundDrawable(stateList);
        button.setTextColor(createColorStateList(normalText, pressedText, pressedText, normalText));
    }
    
    public Drawable getPrimaryButtonBackground() {
        // Each call returns a new selector, so the result can be set on one view without affecting
        // others.
        return getPrimaryButtonDrawable();
    }

    public Drawable getButtonDrawable() {
        return getPrimaryButtonDrawable();
    }

    public Drawable getRegisterButtonBackground() {
        // The normal shape fills with a key named as a text color; the pressed shape uses one key
        // for both stroke and fill.
        GradientDrawable normalShape = createBorderedDrawable(
                "startlogin_registerbutton_bordercolor",
                "startlogin_registerbutton_highlight_textcolor");
        GradientDrawable selectedShape = createBorderedDrawable(
                "startlogin_registerbutton_highlight_bgcolor",
                "startlogin_registerbutton_highlight_bgcolor");
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_selected }, selectedShape);
        sd.addState(new int[] { android.R.attr.state_pressed }, selectedShape);
        sd.addState(new int[] { android.R.attr.state_focused }, selectedShape);
        sd.addState(new int[] {}, normalShape);
        return sd;
    }
    
    
    public Drawable getAlertDialogButtonDrawable() {
        // Image names are fixed and resolved in the current theme's images folder.
        Drawable normal = loadDrawable("alert_dialog_one_normal.png");
        Drawable press = loadDrawable("alert_dialog_one_press.png");
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_selected }, press);
        sd.addState(new int[] { android.R.attr.state_pressed }, press);
        sd.addState(new int[] { android.R.attr.state_focused }, press);
        sd.addState(new int[] {}, normal);
        return sd;
    }
    
    public ColorStateList getDialogButtonColors() {
        // Only pressed or focused text uses the highlight color; the disabled color is the normal
        // one.
        return createColorStateListFromNames(
                "public_dialogdefaultbutton_normal_textcolor",
                "public_dialogbutton_highlight_textcolor",
                "public_dialogbutton_highlight_textcolor",
                "public_dialogdefaultbutton_normal_textcolor");
    }
    
    public ColorStateList getRegisterButtonTextColors() {
        return createColorStateListFromNames(
                "startlogin_registerbutton_textcolor",
                "startlogin_registerbutton_highlight_textcolor",
                "startlogin_registerbutton_highlight_textcolor",
                "startlogin_registerbutton_textcolor");
    }

    public Drawable getLoginButtonBackground() {
        // Normal and pressed shapes are built from identical keys, so the button looks the same in
        // every state.
        GradientDrawable normalDrawable = createBorderedDrawable(
                "startlogin_registerbutton_highlight_bgcolor",
                "startlogin_loginbutton_textcolor");
        GradientDrawable pressedDrawable = createBorderedDrawable(
                "startlogin_registerbutton_highlight_bgcolor",
                "startlogin_loginbutton_textcolor");

        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_selected },
                pressedDrawable);
        sd.addState(new int[] { android.R.attr.state_pressed },
                pressedDrawable);
        sd.addState(new int[] { android.R.attr.state_focused },
                pressedDrawable);
        sd.addState(new int[] {}, normalDrawable);
        return sd;
    }

    public ColorStateList getLoginButtonTextColors() {
        // The normal text color comes from the highlight key, and focus, check and disable all
        // share the same other key.
        return createColorStateListFromNames(
                "startlogin_loginbutton_highlight_bgcolor",
                "startlogin_loginbutton_bgcolor",
                "startlogin_loginbutton_bgcolor",
                "startlogin_loginbutton_bgcolor");
    }
    
    private GradientDrawable createBorderedDrawable(String stroke, String fill) {
        // Defaults of 1 px stroke and 5 px corner radius, wider corners than
        // createRoundedDrawable.
        return createBorderedDrawableFromNames(stroke, fill, 1, 5);
    }

    private GradientDrawable createBorderedDrawableFromNames(String stroke, String fill, int strokeWidth, int radius) {
        // Same fallback as the rounded builder, but with an int radius defaulting to 5 and colors
        // looked up by name here.
        int width = strokeWidth > 0 ? strokeWidth : 1;
        int cornerRadius = radius > 0 ? radius : 5;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getColor(fill));
        shape.setCornerRadius(cornerRadius);
        shape.setStroke(width, getColor(stroke));
        return shape;
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        // Intrinsic sizes are used; a drawable with none, such as a ColorDrawable reporting -1,
        // makes Bitmap.createBitmap throw IllegalArgumentException.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");
        // A drawable that may have transparency gets ARGB_8888; an opaque one gets RGB_565, which
        // has no alpha and uses two bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable would paint into an empty rectangle.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** 
     * 描述：从当前主题的图片中得到Bitmap对象
     */
    public  Bitmap getBitmap(String name) {  
        //通过name得到drawable对象
        Drawable drawable = getDrawable(name);  
        // Null when the name is empty or the image fails to load; otherwise the image is drawn
        // into a new bitmap, separate from the cached one.
        if (drawable==null)
            return null;
        // 把 drawable 变成 bitmap  
        Bitmap b = drawableToBitmap(drawable);  
        return b;  
    }

    public int getTitleBarTextColor() {
        // Goes through getInstance, which returns this same singleton, so it is the same as
        // calling getColor directly.
        return ThemeManager.getInstance().getColor("public_titlebar_textcolor");
    }

    public ColorStateList getTitleBarButtonTextColors() {
        // Uses the same keys as getTitleBarTextButtonColors.
        return createColorStateListFromNames("public_titlebar_textbuttoncolor",
                "public_titlebar_highlight_textbuttoncolor",
                "public_titlebar_highlight_textbuttoncolor",
                "public_button1_disable_bgcolor");
    }
    
    // 设置可点击图片view的选择器
    public void setImageViewSelectorWithClick(ImageView iv, String res, String selectRes) {
        // Made clickable so the pressed state can occur and the select image can show.
        iv.setClickable(true);
        Drawable normal = loadDrawable(res);
        Drawable select = loadDrawable(selectRes);
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_selected }, select);
        sd.addState(new int[] { android.R.attr.state_pressed }, select);
        sd.addState(new int[] { android.R.attr.state_focused }, select);
        sd.addState(new int[] {}, normal);
        iv.setImageDrawable(sd);
    }
    
    public void setViewBackgroundTexture(View view, String bgName) {
        if (view!=null) {
            // Only a theme named "newyear", in any letter case, gets a tiled background; any other
            // theme clears the view's background. bgName must load as a plain bitmap image, since
            // the result is cast to BitmapDrawable and used without a null check.
            if (themeName.equalsIgnoreCase("newyear")) {
                BitmapDrawable bg = (BitmapDrawable) getDrawable(bgName);
                // Repeat on both axes makes the image a tiled texture instead of stretching it
                // over the view.
                bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bg.setDither(true);
                view.setBackgroundDrawable(bg);
            } else {
                view.setBackgroundDrawable( null );
            }
        }
       
    }

    /**
     * 设置圆形 TextView 的样式
     * @param el
     */
    public void applyRoundTextViewStyle(TextView el){
        
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // A 25 dp by 25 dp circle, converted to pixels for the current screen.
        drawable.setSize(Utils.dip2px(context, 25), Utils.dip2px(context, 25));
        drawable.setColor(getColor("public_listviewcell_bgcolor"));
        // Stroke of 2 px with a dash length of 5 dp and a gap of 0, which draws as a continuous
        // line.
        drawable.setStroke(2,getColor("public_titlebar_bgcolor"), Utils.dip2px(context,5),0);
        // The text uses the same color as the ring.
        el.setTextColor(getColor("public_titlebar_bgcolor"));
        el.setBackgroundDrawable(drawable);
    }

    // List item background selector
    public Drawable getListItemBackground() {
    	GradientDrawable unselectedShape = new GradientDrawable();
		// Fixed colors, not read from the theme, so this background does not change with the
		// theme.
		unselectedShape.setColor(0xFFFFFFFF);
		unselectedShape.setCornerRadius(0);
		// A stroke width of 0 draws no border, so the stroke color has no visible effect.
		unselectedShape.setStroke(0, 0xFFFFFF);
		GradientDrawable selectedShape = new GradientDrawable();
		selectedShape.setColor(0xFFE4E4E4);
		selectedShape.setCornerRadius(0);
		selectedShape.setStroke(0, 0xE4E4E4);
        StateListDrawable sd = new StateListDrawable();
        sd.addState( new int[] {android.R.attr.state_selected}, selectedShape);
        sd.addState( new int[] {android.R.attr.state_pressed}, selectedShape);
        sd.addState( new int[] {android.R.attr.state_focused}, selectedShape);
        sd.addState( new int[] {}, unselectedShape);
        return sd;
    }
    
    // 返回titlebar返回按钮的图标
    public Drawable getBackButtonDrawable() {
        // Resolved in the current theme's images folder; null if the image is missing.
        return getDrawable("public_titlebar_backbutton.png");
    }
       
    // 返回标题栏颜色的圆形背景
    public Drawable getCircleTitleDrawable(){
       
        GradientDrawable backGround = new GradientDrawable();
        backGround.setShape(GradientDrawable.OVAL);
        // The corner radius applies only to rectangle shapes, so it has no effect on this oval.
        backGround.setCornerRadius(20);
        backGround.setColor(getColor("public_titlebar_bgcolor"));
        return backGround;
    }
    
    // 返回灰色圆形背景
    public Drawable getCircleGrayDrawable(){
        GradientDrawable backGround = new GradientDrawable();
        backGround.setShape(GradientDrawable.OVAL);
        backGround.setCornerRadius(20);
        // A fixed gray, the same in every theme.
        backGround.setColor( Color.rgb( 235, 236, 237) );
        return backGround;
    }
    
    
    // 获取焦点的背景色
    public int getFocusColor(){
        return getColor("public_selector_focus_color");
    }
    
    // 不获取焦点的文字颜色
    public int getNormalTextColor(){
        return getColor("public_selector_normal_textcolor");
    }
    
    // 灰色
    public int getGrayColor1(){
        // Fixed value, not read from the theme.
        return Color.rgb( 235, 235, 235);
    }
    
    // 灰色
    public int getGrayColor2(){
        // Fixed value, not read from the theme.
        return Color.rgb( 243, 243, 243);
    }
    /***
     * listviewcell 背景色
     */
    public int getListViewCellBackgroundColor(){
        return getColor("public_listviewcell_bgcolor");
    }
    
    /***
     * titlebar 背景色
     */
    public int getTitleBarBackgroundColor(){
        return getColor("public_titlebar_bgcolor");
    }
    
    /***
     * 标题文本颜色
     */
    public int getListTitleTextColor(){
        return getColor("public_listview_titletextcolor");
    }
    
    public int getSecondaryListTitleTextColor(){
        // Reads the same key as getListTitleTextColor, so both return the same color.
        return getColor("public_listview_titletextcolor");
    }
    
    public int getListWarningTextColor(){
        return getColor("public_listview_warningtextcolor");
    }
    
    public int getListTipTextColor(){
        return getColor("public_listview_tiptextcolor");
    }
    public ColorStateList getListTipColors() {
        // The aid color shows when pressed or focused; disabled in a focused window uses the tip
        // color.
        return createColorStateListFromNames("public_listview_tiptextcolor",
                "public_listview_aidtextcolor",
                "public_listview_aidtextcolor",
                "public_listview_tiptextcolor");
    }
    
    public int getListAidTextColor(){
        return getColor("public_listview_aidtextcolor");
    }
    
    public int getListTextColor() {
        return getColor("public_listview_textcolor");
    }
    
    /***
     * tab 背景色
     */
    public int getTabBackgroundColor(){
        return getColor("public_tab_bgcolor");
    }
}
