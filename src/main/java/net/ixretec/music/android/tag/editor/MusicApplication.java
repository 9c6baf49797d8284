/*
 * Holds process-wide state for the app. start loads web downloader settings from a classpath
 * properties file, registers them, and publishes the cache directory in a static field.
 * MainActivity and SearchAlbumActivity both call start, and MainActivity stores its item listener
 * here to be looked up later.
 */
package net.ixretec.music.android.tag.editor;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.editor.android.util.ItemClickListener;
import the.cool.mobile.web.WebDownloaderRegistry;
import the.cool.mobile.web.WebException;

public class MusicApplication extends Application {

  /**
   * Static so that code without a Context can read it; it stays null until start has run.
   */
  public static File cacheDir;
  private ItemClickListener listener;

  //-------------------------------------------------------------------------

  public void start() {
    LogHelper.debug("Started.");

    Properties properties = new Properties();
    try (InputStream in = this.getClass().getResourceAsStream("/webdownloader.properties")) {
      properties.load(in);
      WebDownloaderRegistry.getInstance().registerFromProperties(properties);
    } catch (IOException ioEx) {
      LogHelper.error(ioEx.getMessage());
    } catch (WebException webEx) {
      LogHelper.error(webEx.getMessage());
    }

    // Reached even when loading or registration fails, since both exceptions are caught and only
    // logged.
    cacheDir = getCacheDir();
  }

  public void setListener(ItemClickListener listener) {
    this.listener = listener;
  }

  public void stop() {
    LogHelper.debug("Stopped.");
  }

  //-------------------------------------------------------------------------

  public ItemClickListener getListener() {
    return listener;
  }
}
