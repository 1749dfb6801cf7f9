/*
 * Gathers resource IDs from the generated R class, and for the scanner colours from
 * zxing.qrcode.R, into nested holder classes grouped by resource type: colours, layouts,
 * drawables, view IDs, raw sounds, animations and strings. Each field only mirrors the matching R
 * field and holds no number of its own. Renaming or deleting a resource therefore breaks
 * compilation here. Callers reach any ID through ResourceIds.ColorIds, ResourceIds.LayoutIds and
 * so on, without referencing R directly.
 */
package com.melnolix.android.common;

/**
 * 描述: 自定义Res下的资源ID数据
 */
public final class ResourceIds {
    /**
     * 自定义颜色
     */
    public static final class ColorIds{
        /**灰色*/
        public final static int basic_theme_gray=R.color.basic_theme_gray;
        /**绿色*/
        public final static int basic_theme_green=R.color.basic_theme_green;
        /**
         * The colours from here down to darkred are resource IDs, not ARGB values. A caller must
         * resolve the ID through Resources to get the colour itself, and the colour is changed in
         * the colour resources, not here.
         */
        public final static int black = R.color.black;//黑色  
        public final static int darkgray = R.color.darkgray;//深灰色  
        public final static int gray = R.color.gray;//灰色  
        public final static int lightgray = R.color.lightgray;//浅灰色 
        
        public final static int pink = R.color.pink;//粉色 
        public final static int brown  = R.color.brown;

        /**
         * These names carry no comment, so the name is the only description. Each must match a
         * colour resource name exactly, or this line fails to compile.
         */
        public final static int orange = R.color.orange;
        public final static int cyan = R.color.cyan;
        public final static int purple = R.color.purple;
        public final static int blue = R.color.blue;
        public final static int green = R.color.green;
        public final static int silver = R.color.silver;
        public final static int olive = R.color.olive;
        
        public final static int lightyellow = R.color.lightyellow;
        public final static int maroon = R.color.maroon;
        public final static int aqua = R.color.aqua;
        
        public final static int red = R.color.red;
        public final static int white = R.color.white;
        public final static int yellow = R.color.yellow;
        public final static int transparent = R.color.transparent;
        
        
        
        public final static int ivory = R.color.ivory;
        public final static int gold = R.color.gold;
        public final static int lawngreen = R.color.lawngreen;
        public final static int lightpink = R.color.lightpink;
        
        public final static int skyblue = R.color.skyblue;
        public final static int lightslategray = R.color.lightslategray;
        public final static int darkred = R.color.darkred;
        
        

        
        
        
        
        /**二维码扫描器探测框四角颜色*/
        public final static int viewfinder_laser=zxing.qrcode.R.color.viewfinder_laser;
        /**二维码扫描器探测框四角遮罩颜色*/
        public final static int viewfinder_masks=zxing.qrcode.R.color.viewfinder_masks;
        /**二维码扫描器探测框四周遮罩颜色*/
        public final static int viewfinder_mask=zxing.qrcode.R.color.viewfinder_mask;
        /**
         * This and the next three scanner colours come from the zxing.qrcode library's own R class
         * rather than this module's. They exist only while that library is part of the build.
         */
        public final static int viewfinder_frame=zxing.qrcode.R.color.viewfinder_frame;
        public final static int result_view=zxing.qrcode.R.color.result_view;
        public final static int possible_result_points=zxing.qrcode.R.color.possible_result_points;
        public final static int result_points=zxing.qrcode.R.color.result_points;
    }
    /**
     * 自定义布局路径
     */
    public static final class LayoutIds{
        /*刷新公共控件*/
    	/**刷新布局*/
    	public final static int refresh_head=R.layout.refresh_head;
    	/**加载更多布局*/
    	public final static int load_more =R.layout.load_more;

        /**加载更多布局*/
        public final static int load_more_normal =R.layout.load_more_normal;
        /**普通状态布局*/
        public final static int refresh_head_normal =R.layout.refresh_head_normal;

        /**加载动画布局*/
        public final static int loading_dialog=R.layout.loading_dialog;
        public final static int image_detail_fragment=R.layout.image_detail_fragment;
        public final static int image_detail_pager=R.layout.image_detail_pager;

    }
    /**
     * Drawable IDs for the pull-to-refresh and loading views, all taken from this module's
     * R.drawable.
     */
    public static final class DrawableIds{
        /*刷新公共控件*/
    	/**加载中视图*/
    	public final static int loading=R.drawable.loading;
    	/**刷新成功或加载成功视图*/
    	public final static int load_succeed= R.drawable.load_succeed;
    	/**刷新失败或加载失败视图*/
    	public final static int load_failed= R.drawable.load_failed;
    	/**下拉刷新视图*/
    	public final static int pull_icon_big= R.drawable.pull_icon_big;
    	/**上拉加载视图*/
    	public final static int pullup_icon_big= R.drawable.pullup_icon_big;
    	/**刷新中视图*/
    	public final static int refreshing= R.drawable.refreshing;
    	/**刷新成功视图*/
    	public final static int refresh_succeed= R.drawable.refresh_succeed;
        /**刷新失败视图*/
        public final static int refresh_failed= R.drawable.refresh_failed;
        /**自定义进度条视图*/
        public final static int custom_progress_draw= R.drawable.custom_progress_draw;
        /**
         * loading_icon and loading_bg are drawables. ViewIds.loading_icon has the same name but is
         * an R.id, so pick the holder class by resource type, not by name.
         */
        public final static int loading_icon= R.drawable.loading_icon;
        public final static int loading_bg= R.drawable.loading_bg;
    }

    /**
     * Every field here is copied from R.id. Where a comment is given, it names what the ID marks.
     */
    public static final class ViewIds{      
    	/**加载中...*/
    	public static final int loading_icon=R.id.loading_icon;
    	/**加载状态图*/
    	public static final int loadstate_tv=R.id.loadstate_tv;
    	/**加载视图*/
    	public static final int loadstate_iv=R.id.loadstate_iv;
    	/**加载失败...*/
    	public static final int tv_text=R.id.tv_text;
    	/**加载更多*/
    	public static final int loadmore_view=R.id.loadmore_view;
        /**上拉加载图*/
        public static final int pullup_icon=R.id.pullup_icon;
        /**刷新状态图*/
    	public static final int state_tv=R.id.state_tv;
    	/**加载视图*/
    	public static final int state_iv=R.id.state_iv;
    	/**下拉刷新图*/
    	public static final int pull_icon=R.id.pull_icon;
    	/**正在刷新图*/
    	public static final int refreshing_icon=R.id.refreshing_icon;
    	/**加载完成顶部布局视图*/
    	public static final int head_view=R.id.head_view;
        /**webview*/
        public final static int webview=R.id.webview;
        /**split*/
        public final static int split=R.id.split;

        /**gridview*/
        public final static int gridview=R.id.gridview;

        public final static int about_version_code=R.id.about_version_code;
        /**自动对焦*/
        public final static int auto_focus=R.id.auto_focus;
        /**二维码识别*/
        public final static int decode=R.id.decode;
        /**
         * decode_failed through search_book_contents_succeeded are also R.id values, taken from
         * this module's R rather than from zxing.qrcode.R like the scanner colours.
         */
        public final static int decode_failed=R.id.decode_failed;
        public final static int decode_succeeded=R.id.decode_succeeded;
        public final static int encode_failed=R.id.encode_failed;
        public final static int encode_succeeded=R.id.encode_succeeded;
        public final static int launch_product_query=R.id.launch_product_query;
        public final static int quit=R.id.quit;
        public final static int restart_preview=R.id.restart_preview;
        public final static int return_scan_result=R.id.return_scan_result;
        public final static int search_book_contents_failed=R.id.search_book_contents_failed;
        public final static int search_book_contents_succeeded=R.id.search_book_contents_succeeded;
        /**
         * loading here is R.id.loading. It differs from DrawableIds.loading and StringIds.loading,
         * even though all three share the name.
         */
        public static final int image=R.id.image;
        public static final int pager=R.id.pager;
        public static final int indicator=R.id.indicator;
        public static final int loading=R.id.loading;
    }
    /**
     * 提示音
     */
    public static final class SoundIds{       
    	/**
    	 * beep and waring are R.raw entries: raw files opened by resource ID, not inflated or
    	 * drawn.
    	 */
    	public final static int beep=R.raw.beep;
        /**警告音 */
        public final static int waring=R.raw.waring;
    }
    
    /**
     * Animation IDs from R.anim, loaded as animations rather than drawn as images.
     */
    public static final class AnimIds{
    	/**向下逆时针旋转动画*/
        public final static int reverse_anim=R.anim.reverse_anim;
        /**旋转动画*/
        public final static int rotating=R.anim.rotating;
    }

    /**
     * String IDs. Each must be resolved with getString, or passed to a method that takes a string
     * resource, because the field itself is only an int.
     */
    public static final class StringIds{
        public final static int title_activity_main=R.string.title_activity_main;
        /*刷新公共控件*/
    	/**加载中....*/
    	public final static int loading=R.string.loading;
    	/**加载成功*/
    	public final static int load_succeed= R.string.load_succeed;
    	/**加载失败*/
    	public final static int load_fail= R.string.load_fail;
        /**"定位失败!请手工输入地址.*/
        public final static int location_errors= R.string.location_errors;
        public final static int app_name=R.string.app_name;
     	/**下拉刷新*/
    	public final static int pull_to_refresh= R.string.pull_to_refresh;
    	/**上拉加载更多*/
    	public final static int pullup_to_load= R.string.pullup_to_load;
    	/**正在刷新中...*/
    	public final static int refreshing= R.string.refreshing;
    	/**刷新成功*/
    	public final static int refresh_succeed= R.string.refresh_succeed;
        /**刷新失败*/
        public final static int refresh_fail= R.string.refresh_fail;
        /**松开刷新*/
    	public final static int release_to_refresh= R.string.release_to_refresh;
    	/**松开加载更多*/
    	public final static int release_to_load= R.string.release_to_load;
    	public final static int viewpager_indicator=R.string.viewpager_indicator;
    }
}
