package fr.belralio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fr.nuro.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "proches";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.7";
  public static final String SIGNER = "6b370b01cdfb1f2349ef69a6556a7ed04382ed91e133157ff67de9e158f98691";
}
