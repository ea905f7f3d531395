/*
 * Looks up the host application's resources by name and type at runtime. The constructor captures
 * the application's Resources and package name. Each typed getter turns a name into an identifier
 * through getIdentifierForResource and then reads the value, while the ResId methods return the
 * identifier itself. When a name is missing, an error is logged and the identifier is 0.
 */
package com.cydero.ads.utils.resources;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class JarableResources {
  private static final String TAG = JarableResources.class.getSimpleName();

  private static final String BOOL_DEF_TYPE = "bool";
  private static final String ID_DEF_TYPE = "id";
  private static final String INTEGER_DEF_TYPE = "integer";
  private static final String LAYOUT_DEF_TYPE = "layout";
  private static final String STRING_DEF_TYPE = "string";
  private static final String STYLE_DEF_TYPE = "style";

  private Resources resources;
  private String packageName;

  public JarableResources(Context context) {
    // The application context is used, so keeping these references does not hold on to an Activity
    // that was passed in.
    Context applicationContext = context.getApplicationContext();
    this.resources = applicationContext.getResources();
    this.packageName = applicationContext.getPackageName();
  }

  public String getString(String stringName) {
    int stringResId = getStringResId(stringName);
    // When the name is missing, the identifier is 0, and Resources.getString then throws
    // Resources.NotFoundException; getBoolean and getInteger behave the same way.
    return resources.getString(stringResId);
  }

  public boolean getBoolean(String boolName) {
    int boolResId = getBoolResId(boolName);
    return resources.getBoolean(boolResId);
  }

  public int getInteger(String integerName) {
    int integerResId = getIntegerResId(integerName);
    return resources.getInteger(integerResId);
  }

  /**
   * Returns 0 for an unknown name, so callers must check the result before inflating or applying
   * it; getIdResId and getLayoutResId behave the same way.
   */
  public int getStyleResId(String styleName) {
    return getIdentifierForResource(styleName, STYLE_DEF_TYPE);
  }

  public int getIdResId(String identifierName) {
    return getIdentifierForResource(identifierName, ID_DEF_TYPE);
  }

  public int getLayoutResId(String layoutName) {
    return getIdentifierForResource(layoutName, LAYOUT_DEF_TYPE);
  }

  private int getStringResId(String stringName) {
    return getIdentifierForResource(stringName, STRING_DEF_TYPE);
  }

  private int getBoolResId(String boolName) {
    return getIdentifierForResource(boolName, BOOL_DEF_TYPE);
  }

  private int getIntegerResId(String integerName) {
    return getIdentifierForResource(integerName, INTEGER_DEF_TYPE);
  }

  /**
   * This method returns an identifier for the {@code resourceName} and {@code resourceDefType}
   * passed to it as parameters.
   *
   * @param resourceName    The name of the resource to identify
   * @param resourceDefType Resource type's definition
   * @return The associated resource identifier. Returns 0 if no such resource was found.
   */
  private int getIdentifierForResource(String resourceName, String resourceDefType) {
    // Searches only the application's own package for an entry of the given type, so a name of
    // "title" with type "string" finds the application's string resource named title.
    int resId = resources.getIdentifier(resourceName, resourceDefType, packageName);
    // 0 is never a valid resource identifier on Android, so it serves as the not-found result.
    if (resId == 0) {
      Log.e(TAG, String.format("Resource of type '%s' with id name '%s' cannot be found.",
              resourceDefType, resourceName));
    }
    return resId;
  }

}
