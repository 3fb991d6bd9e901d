/*
 * Starts another screen either from a ready Intent or from a class name resolved under the app's
 * package. Both launch paths call ActivityLifecycleHelper.prepareLaunch and then
 * ActivityLifecycleHelper.launch with an ActivityRequest wrapping the source activity and intent.
 * A named class that is not an Activity subclass is created through its no-argument constructor.
 * Each declared method named runIntent is then invoked reflectively with the source activity.
 */
package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchIntent(Activity sourceActivity, Intent intent) {
        ActivityLifecycleHelper.prepareLaunch();
        ActivityLifecycleHelper.launch(sourceActivity, new ActivityRequest(sourceActivity, intent));
    }

    public static void launchActivityByName(Activity sourceActivity, String targetClassBaseName, String activityNameForErrorReporting) {
        String sourceActivityName = sourceActivity.getPackageName();
        // The class name is the app's package name, a dot, then the base name; package "a.b" with
        // base "Player" gives "a.b.Player".
        String fullClassName = sourceActivityName + "." + targetClassBaseName;

        // Class lookup, instantiation and access failures are caught and ignored, so an unknown
        // name launches nothing and reports nothing.
        try {
            Class<?> originClass = Activity.class;
            Class<?> targetClass = Class.forName(fullClassName);

            if (originClass.isAssignableFrom(targetClass)) {
                Intent intent = new Intent(sourceActivity, targetClass);
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are finished instead of a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLifecycleHelper.prepareLaunch();
                ActivityLifecycleHelper.launch(sourceActivity, new ActivityRequest(sourceActivity, intent));
            } else {
                // Not an activity: instantiate it and call its runIntent methods
                Object targetObject = targetClass.newInstance();
                Method[] methods = targetClass.getDeclaredMethods();
                int numMethods = methods.length;

                for(int i = 0; i < numMethods; ++i) {
                    Method method = methods[i];
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(targetObject, sourceActivity);
                        } catch (InvocationTargetException e) {
                            // Only exceptions thrown inside runIntent are logged, with their
                            // cause; activityNameForErrorReporting is used nowhere else.
                            Log.e("ActivityLauncher", "runIntent failed in '" + fullClassName + "' for '" + activityNameForErrorReporting + "' activity.", e.getCause());
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
