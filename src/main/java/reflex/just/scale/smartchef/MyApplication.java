/*
 * Sets up app-wide XLog logging when the application process starts. Every log line goes both to
 * Android's log output and to one file in the folder that IDUtilityManager returns. The file
 * printer is also kept in a static field so other code can reach it.
 */
package reflex.just.scale.smartchef;

import android.app.Application;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

import java.util.Date;

import reflex.just.scale.smartchef.IDUtils.IDUtilityManager;

public class MyApplication extends Application {

  // two days in milliseconds
  private static final long MAX_TIME = 2 * 24 * 60 * 60 * 1000;
  public static Printer globalFilePrinter;
  public static String logFileName;

  @Override
  public void onCreate() {
    super.onCreate();
    initXlog();
  }

  private void initXlog() {
    // Built once per process start from Date.toString with spaces stripped; the colons from the
    // time part stay in the name.
    logFileName =
        ("JustScale-" + new Date().toString() + "-Log.txt").replaceAll(" ", "");
    LogConfiguration config = new LogConfiguration.Builder().logLevel(LogLevel.ALL)
        .tag(Constant.TAG).build();
    Printer androidPrinter = new AndroidPrinter();
    Printer filePrinter = new FilePrinter
        .Builder(IDUtilityManager.getJustScaleFolderPath())
        .fileNameGenerator(new ChangelessFileNameGenerator(logFileName))
        .flattener(
            new Flattener2() {                                           // Default: DefaultFlattener
              @Override
              public CharSequence flatten(long timeMillis, int level, String tag,
                                          String message) {
                // Only the message text reaches the file, without time, level or tag.
                return message;
              }
            })
        .build();

    XLog.init(config, androidPrinter, filePrinter);
    globalFilePrinter = filePrinter;
  }
}
