/*
 * Names the Expo module classes to register; CardMediaModule is the only one listed.
 */
package expo.modules;

import com.brameza.cardmedia.CardMediaModule;

import expo.modules.kotlin.modules.Module;

import java.util.Collections;
import java.util.List;

/**
 * The app's Expo modules, as Expo's autolinking lists them.
 */
public class ExpoModulesPackageList {

  public static List<Class<? extends Module>> getModulesList() {
    // The singleton list is immutable, so adding to it throws.
    return Collections.singletonList(CardMediaModule.class);
  }
}
