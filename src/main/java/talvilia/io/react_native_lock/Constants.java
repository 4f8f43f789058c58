/*
 * Holds integer codes for scan and open results, an HH:mm time pattern and a 30-second click
 * delay; each instance pairs a key with a name.
 */
package talvilia.io.react_native_lock;

public class Constants {
    public static final int SCAN_SUCCESS = 1;
    public static final int SCAN_FAILURE = 0;
    public static final int TYPE_OPEN_SUCCESS = 3;//开锁成功
    public static final int TYPE_OPEN_FAILURE = 4;//开锁失败

    public static final String HM = "HH:mm";

    public static final int FAST_CLICK_DELAY_TIME = 30000;// 双击误操作间隔时间30秒

    public String name;
    public String key;

    public Constants(String key, String name){
        this.name = name;
        this.key = key;
    }
}
