package com.BellaVo;

public final class R {
    public static final class attr {
        /**  Support for Camera API 
         */
        public static final int camera_id=0x7f010001;
        /**  CameraBridgeViewBase specific 
         */
        public static final int show_fps=0x7f010000;
    }
    public static final class drawable {
        public static final int autocrop=0x7f020000;
        public static final int back=0x7f020001;
        public static final int btnrotate=0x7f020002;
        public static final int conbright=0x7f020003;
        public static final int dragicon=0x7f020004;
        public static final int ic_action_next_item=0x7f020005;
        public static final int ic_action_previous_item=0x7f020006;
        public static final int ic_action_remove=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int maximize=0x7f020009;
        public static final int next=0x7f02000a;
        public static final int push=0x7f02000b;
        public static final int refresh=0x7f02000c;
        public static final int rotatef=0x7f02000d;
        public static final int settings=0x7f02000e;
        public static final int splash=0x7f02000f;
        public static final int sprite=0x7f020010;
    }
    public static final class id {
        public static final int any=0x7f060000;
        public static final int back=0x7f060001;
        public static final int btnConbright=0x7f06001b;
        public static final int btnCropExpand=0x7f06000b;
        public static final int btnICrop=0x7f06001c;
        public static final int btnIRetry=0x7f060019;
        public static final int btnProcessCropping=0x7f06000a;
        public static final int btnRotate=0x7f06001a;
        public static final int btnSave=0x7f06001d;
        public static final int btnloclose=0x7f060010;
        public static final int btnrefresh=0x7f060011;
        public static final int footermain=0x7f060018;
        public static final int front=0x7f060002;
        public static final int icBottomLeft=0x7f060008;
        public static final int icBottomRight=0x7f060009;
        public static final int icTopLeft=0x7f060006;
        public static final int icTopRight=0x7f060007;
        public static final int image1main=0x7f060004;
        public static final int imageView2=0x7f06000e;
        public static final int imageView3=0x7f06001e;
        public static final int loBright=0x7f06000f;
        public static final int progressBar=0x7f06001f;
        public static final int root1Cropping=0x7f060003;
        public static final int root1CroppingRelative=0x7f060005;
        public static final int rootIRMain=0x7f06000c;
        public static final int seekBarBright=0x7f060014;
        public static final int seekBarContrast=0x7f060017;
        public static final int touchimage=0x7f06000d;
        public static final int txtbright=0x7f060013;
        public static final int txtcontrast=0x7f060016;
        public static final int txtvalbright=0x7f060012;
        public static final int txtvalcontrast=0x7f060015;
    }
    public static final class layout {
        public static final int crop_image_croping_activity=0x7f030000;
        public static final int crop_image_initial_review=0x7f030001;
    }
    public static final class raw {
        public static final int push=0x7f050000;
        public static final int push2=0x7f050001;
    }
    public static final class string {
        public static final int OKTitleWLServerUrl=0x7f070009;
        public static final int app_name=0x7f070000;
        public static final int cancel=0x7f070004;
        public static final int changeServerAddress=0x7f07000d;
        public static final int close=0x7f070003;
        public static final int directUpdateDownloadingMessage=0x7f070012;
        public static final int downloadingWebResourcesMessage=0x7f070011;
        public static final int error=0x7f070002;
        public static final int errorInvalidWLServerUrl=0x7f07000b;
        public static final int kb=0x7f070013;
        public static final int networkSettingsTitleWLServerUrl=0x7f070008;
        public static final int push_notification_title=0x7f070001;
        public static final int serverAddress=0x7f07000c;
        public static final int summaryWLServerUrl=0x7f070006;
        public static final int testResourcesChecksumErrorMessage=0x7f070014;
        public static final int titleInvalidWLServerUrl=0x7f07000a;
        public static final int titleWLServerUrl=0x7f070007;
        public static final int wlAppIdTitle=0x7f07000f;
        public static final int wlAppVersionTitle=0x7f070010;
        public static final int wlWebResourcesCategory=0x7f07000e;
        public static final int worklightSettingsTitle=0x7f070005;
    }
    public static final class styleable {
        /**  Attributes that can be used with a CameraBridgeViewBase.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CameraBridgeViewBase_camera_id com.BellaVo:camera_id}</code></td><td> Support for Camera API </td></tr>
           <tr><td><code>{@link #CameraBridgeViewBase_show_fps com.BellaVo:show_fps}</code></td><td> CameraBridgeViewBase specific </td></tr>
           </table>
           @see #CameraBridgeViewBase_camera_id
           @see #CameraBridgeViewBase_show_fps
         */
        public static final int[] CameraBridgeViewBase = {
                0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.BellaVo.R.attr#camera_id}
          attribute's value can be found in the {@link #CameraBridgeViewBase} array.


          @attr name com.BellaVo:camera_id
        */
        public static final int CameraBridgeViewBase_camera_id = 1;
        /**
          <p>This symbol is the offset where the {@link com.BellaVo.R.attr#show_fps}
          attribute's value can be found in the {@link #CameraBridgeViewBase} array.


          @attr name com.BellaVo:show_fps
        */
        public static final int CameraBridgeViewBase_show_fps = 0;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
