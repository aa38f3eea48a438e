package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import java.util.ArrayList;

/**
 * Stand-in for React Native's autolinking list, which the framework's Gradle plugin generates at
 * build time from the app's JavaScript dependencies. Those dependencies are not in the tree, so the
 * list holds the framework's core package alone.
 */
public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        ArrayList<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage());
        return packages;
    }
}
