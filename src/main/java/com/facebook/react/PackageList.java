/*
 * Supplies the React host's package list: the SVG package, then the Expo modules package.
 */
package com.facebook.react;

import android.app.Application;

import com.horcrux.svg.SvgPackage;

import expo.modules.ExpoModulesPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's React packages, as React Native's autolinking lists them.
 */
public class PackageList {

  public PackageList(Application application) {
  }

  public ArrayList<ReactPackage> getPackages() {
    // Each call builds new package instances in a fresh ArrayList, so callers may add to it
    // freely.
    return new ArrayList<>(Arrays.<ReactPackage>asList(new SvgPackage(), new ExpoModulesPackage()));
  }
}
