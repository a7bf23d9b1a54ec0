/*
 * Abstract base whose only required method is launchApp; the other hooks do nothing and return 0
 * or null, so a subclass overrides only what it supports.
 */
package danger.app;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

abstract class AppImpl {

  abstract void launchApp(Bundle bundle);


  void registerBundle(Bundle bundle) {
  }


  int getFlags() {
    return 0;
  }


  DataStore recoverDataStore() {
    return null;
  }


  Bundle findNextBundle() {
    return null;
  }


  OutputStream makeDataStoreOutputStream(String pathname) throws IOException, FileNotFoundException {
    return null;
  }

}
