package com.jaldara.mena;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.jaldara.mena.communication.ServerSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import app.util.AnalyticsTracker;
import app.util.AppLogger;
import app.util.AppPrefs;
import app.util.BootstrapAnchor;
import app.util.BootstrapManager;
import app.util.ConfigLoader;
import app.util.ContainerHolderStore;
import app.util.CrashReporter;
import app.util.DecryptingInputStream;
import app.util.EventBus;
import app.util.LocationStore;
import app.util.PushRegistrar;
import app.util.QrBackgroundLauncher;
import app.util.ReflectiveLoader;
import app.util.ResponseCallback;
import app.util.SessionTracker;
import app.util.SessionTrackerImpl;
import app.util.AppSettings;

public class StarbucksApplication extends Application {
    private static final byte[] decodeTableA = {75, 71, -31, -46, 1, 3, -12, -26, 27, -9, 14, -19, 15, 5};
    private static int decodeSaltA = 215;

    private static final byte[] stringTable = {80, 28, 5, 106, 15, 0, -67, 63, -3, -7, -4, -3, 14, 2, -13, 7, 3,
            -7, -6, 2, 2, 17, -11, 13, -21, 19, -15, -6, 2, 15, 0, -3, 19, -19, 33, -79, 83, 2,
            -12, 11, -19, 1, 10, -7, -69, 65, 17, -15, 5, 1, 11, -15, -2, 17, 1, -3, -13, -69,
            70, 9, 6, -7, -10, -68, 70, 9, 3, -82, 78, -13, 19, -11, 13, -17, -69, 76, -3, -7,
            16, -17, 17, 7, -63, -26, -13, 11, -4, -11, 2, 2, 1, 7, -7, 15, -15, 2, -19, 17, 1,
            -2, -9, 5, -7, 13, -7, -32, 30, 15, -2, -21, -1, 10, -2, 15, -46, -2, -5, -1, 0, 3,
            -5, 6, -3, -3, 33, -19, 17, -48, 51, -18, 8, 8, 12, -1, 0, -9, -2, 17, -11, 13, -13,
            11, 5, 3, -14, 3, 5, -10, 1, 19, -41, 23, -2, 15, -34, 35, -7, 6, -11, 4, -8, 39, 7,
            -23, -21, 10, 44, -11, -56, 55, -28, 0, 41, -32, -39, 62, 6, -38, -4, 47, 0, -4, -3,
            -6, -2, 19, -11, 6, -1, -78, 79, -1, -78, 52, 17, 13, -5, -4, 5, -13, 19, -15, -69,
            67, -2, 11, 0, -7, -1, -13, 19, -11, 13, -17, -25, 35, -14, 3, 61, -3, -7, -9, 21,
            -21, -51, 59, 6, -65, 70, -7, 3, -12, 5, 9, -2, 15, -51, 33, 17, -4, -3, 9, -1, -15,
            -21, 17, 19, -12, 47, 0, -4, -3, -6, -2, 19, -11, 6, -1, -78, 70, 3, 9, 1, 1, -84,
            76, -11, 20, -7, -11, 5, -2, 13, -23, 27, -9, 11, -15, 6, -11, -11, -11, 18, 1, -43,
            37, -10, 1, 19, -41, 23, 53, -3, 19, -19, -50, 53, -3, 19, -19, -50, 52, 12, -2, -63,
            69, 1, -19, 17, -16, 19, -18, 8, 8, -69, 63, -8, 9, -13, 11, -35, 35, -14, 3, 47, 0,
            -4, -3, -6, -2, 19, -11, 6, -1, -78, 79, -1, -78, 67, 15, -13, -4, 19, -15, -69, 67,
            -2, 11, 0, -7, -1, 3, 5, -10, -24, 29, -7, 16, -17, 17, 7, 5, -7, 17, -49, 51};

    private static int decodeSaltB = 171;

    private static long cipherSeed;
    private static ReflectiveLoader loadedHandler;
    private static byte[] encodedClassBytes;
    private static Map loadedClassCache;
    private static Map classRegistry;

    private SessionTracker sessionTracker;
    public static Context appContext;

    HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    private static String dataDir;
    private SessionTrackerImpl secondaryManager;

    private String decodedText;

    public static int postEvent(int channel, int eventId, Object eventData) {
        return EventBus.getInstance().getOrCreate(channel).notifyObservers(eventId, eventData);
    }

    public StarbucksApplication() {
        byte decodedIndex = (byte) -stringTable[105];

        decodedText = decodeStringAlt(237, decodedIndex, (byte) (decodedIndex | 10));
    }

    public static String getDataDirPath() {
        return dataDir;
    }

    public synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {

            // Tracker configuration resource
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics_tracker);
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext
                    .getSystemService(decodeStringAlt(229, (byte) stringTable[78],
                            (byte) stringTable[161]));
            if (cm == null) {
                return false;
            } else {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    return ni.isConnectedOrConnecting();
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void initTagManager() {
        TagManager tagManager = TagManager.getInstance(this);

        // Modify the log level of the logger to print out not only
        // warning and error messages, but also verbose, debug, info messages.
        tagManager.setVerboseLoggingEnabled(true);

        // Default container resource
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(
                decodeStringAlt(258, (byte) stringTable[166], (byte) stringTable[172]),
                R.raw.gtm_default_container);

        ResultCallback cb = new ResultCallback() {
            @Override
            public void onResult(Result r) {
                ContainerHolder containerHolder = (ContainerHolder) r;
                ContainerHolderStore.setContainerHolder(containerHolder);
                Container container = containerHolder.getContainer();
                if (!containerHolder.getStatus().isSuccess()) {
                    return;
                }
                ContainerHolderStore.setContainerHolder(containerHolder);

                MacroRegistrar.registerCallbacks(container);

                containerHolder.setContainerAvailableListener(new MacroRegistrar());

                DataLayer dl = TagManager.getInstance(appContext).getDataLayer();
                dl.pushEvent("appLaunch", DataLayer.mapOf());
            }
        };

        pending.setResultCallback(cb, 2, TimeUnit.SECONDS);
    }

    private static InputStream wrapStream(InputStream original, short keyShift, int keyMask) {
        int high = (int) (cipherSeed >>> 32) ^ keyMask;
        int low = (int) cipherSeed ^ keyMask;
        int[] keyData = new int[]{high, low};

        InputStream decrypted = new DecryptingInputStream(original, keyData, loadedHandler, keyShift);
        return decrypted;
    }

    private static int readHeaderValue(String assetName, String prefix) {
        try {
            String methodName = decodeStringAlt((short) stringTable[42], (byte) stringTable[23],
                    (byte) (decodeSaltB & 0x7C));
            Method method = ClassLoader.class.getDeclaredMethod(methodName, String.class);

            method.setAccessible(true);

            ClassLoader loader = BootstrapAnchor.class.getClassLoader();
            String resourcePath = (String) method.invoke(loader, prefix);
            if (resourcePath == null) {
                String errorPrefix = decodeStringAlt(327, (byte) stringTable[285], (byte) stringTable[5]);
                throw new IllegalArgumentException(errorPrefix + assetName);
            }

            InputStream inputStream;
            byte decodedClass = (byte) -stringTable[67];

            byte decodedField = (byte) -stringTable[295];

            if (resourcePath.contains(decodeStringAlt(140, decodedClass, decodedField))) {
                // Path points into an archive: split it into archive path and entry name
                int idx = resourcePath.lastIndexOf('!');
                String jarPath = resourcePath.substring(0, idx);
                String entryName = resourcePath.substring(idx + 1, resourcePath.length());
                if (entryName.startsWith(decodeStringAlt((short) stringTable[0], (byte) -stringTable[63],
                        (byte) -stringTable[295]))) {
                    entryName = entryName.substring(1);
                }
                JarFile jar = new JarFile(jarPath);
                ZipEntry entry = jar.getEntry(entryName);
                inputStream = jar.getInputStream(entry);
            } else {
                inputStream = new FileInputStream(new File(resourcePath));
            }
            inputStream.skip(4);

            int sectionEnd = inputStream.read();
            int fieldWidth = (sectionEnd == 1) ? 4 : 8;
            int totalSkip = fieldWidth + 19 + fieldWidth + fieldWidth + 4 + 2 + 2 + 2 + 2 + 2 + 2;

            inputStream.skip(totalSkip);

            int b1 = inputStream.read();
            int b2 = inputStream.read();
            int byte_map_length = b1 << 24 | b2 << 16 | inputStream.read() << 8 | inputStream.read();

            inputStream.close();
            return byte_map_length;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    static void initStaticData() {
        cipherSeed = 5942443891495498968L;

        loadedHandler = (ReflectiveLoader) new ResponseCallback(
                new ByteArrayInputStream(encodedClassBytes), classRegistry, loadedClassCache).build();
    }

    static void initTables() {
        encodedClassBytes = new byte[]{0, 0, 0, 1, 0, 0, 0, 0, 34, 71, 116, -40, 0, 0, 0, 8,
                -72, -17, -97, 15, 40, 50, 6, 98};

        Map registry = new HashMap();
        registry.put(0, ReflectiveLoader.class);
        classRegistry = registry;
        loadedClassCache = new HashMap();
    }

    static {
        initTables();
        initStaticData();
        loadNativeLibrary("starbucks-jni");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        byte decodedIndex = (byte) -stringTable[295];

        AppLogger.log(3, decodeStringAlt((short) stringTable[285], decodedIndex, (byte) stringTable[151]));
        CrashReporter.install(this, new Crashlytics());

        appContext = this;
        dataDir = getApplicationInfo().dataDir;

        initComponent();

        LocationStore.getInstance().registerForLocationEvents();

        AppSettings mgr = AppSettings.getInstance();
        mgr.load();

        QrBackgroundLauncher.getInstance().register();
        BootstrapManager.getInstance().start();
        ServerSettings.getInstance().initialize();
        ConfigLoader.init(getApplicationContext());
        ConfigLoader.setEnabled(false);
        if (AppPrefs.isFirstLaunch()) {
            AppLogger.log(3, decodeStringAlt(113, decodedIndex, (byte) stringTable[274]));
            AnalyticsTracker.init(this);
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(appContext);
            tracker.sendScreen(decodeStringAlt(351, (byte) stringTable[23], (byte) stringTable[355]));
        }
        initTagManager();

        Context context = appContext;
        decodedIndex = (byte) (stringTable[225] - 1);

        PushRegistrar.register(context,
                decodeStringAlt(245, decodedIndex, (byte) (decodedIndex & 0xef)),
                decodeStringAlt(200, (byte) -stringTable[295], (byte) -stringTable[105]),
                decodeStringAlt((short) stringTable[0], (byte) stringTable[203], (byte) -stringTable[295]),
                true);

        StarbucksApplication app = (StarbucksApplication) appContext;
        Tracker tracker = app.getTracker(TrackerType.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        byte decodedIndex = (byte) -stringTable[295];

        AppLogger.log(3, decodeStringAlt(182, decodedIndex, (byte) stringTable[267]));

        AppSettings mgr = AppSettings.getInstance();
        mgr.save();

        QrBackgroundLauncher.getInstance().unregister();

        BootstrapManager.getInstance().stop();

    }

    private void initComponent() {
        SessionTrackerImpl secondaryManager = this.secondaryManager;
        if (secondaryManager == null) {
            secondaryManager = new SessionTrackerImpl();
            this.secondaryManager = secondaryManager;
        }
    }

    static class NoOpTagCallback implements Container.FunctionCallTagCallback {
        private NoOpTagCallback() {
        }

        public void execute(String tagName, Map parameters) {
        }
    }

    static class NoOpMacroCallback implements Container.FunctionCallMacroCallback {
        private NoOpMacroCallback() {
        }

        public Object getValue(String macroName, Map parameters) {
            return null;
        }
    }

    static class MacroRegistrar implements ContainerHolder.ContainerAvailableListener {
        private MacroRegistrar() {
        }

        public void onContainerAvailable(ContainerHolder holder, String containerVersion) {
            registerCallbacks(holder.getContainer());
        }

        public static void registerCallbacks(Container container) {
            container.registerFunctionCallMacroCallback("increment", new NoOpMacroCallback());
            container.registerFunctionCallMacroCallback("mod", new NoOpMacroCallback());
            container.registerFunctionCallTagCallback("custom_tag", new NoOpTagCallback());
        }
    }

    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        E_COMMERCE_TRACKER;

        private TrackerType() {
        }
    }

    private static String decodeString(short lengthSeed, int keyIndex,int keyDelta) {
        int currentByte = -1;
        int keyOffset = 4 - keyIndex * 2;
        byte[] output = new byte[11 - lengthSeed * 10];
        byte[] keyTable = decodeTableA;
        int cumulativeValue = keyDelta * 2 + 100;
        int lengthLimit = output.length - 1;
        if(keyTable == null) {
            cumulativeValue = keyOffset + lengthLimit + 2;
            keyOffset++;
        }
        do {
            currentByte += 1;
            output[currentByte] = (byte) (cumulativeValue);
            if (currentByte == lengthLimit) {
                return new String(output, 0);
            } else {
                byte keyOffsetValue = keyTable[keyOffset];
                cumulativeValue += (keyOffsetValue + 2);
                keyOffset++;
            }
        } while(true);

    }

    private static String decodeStringAlt(int key, byte offsetSeed, byte lengthSeed) {
        byte[] output = new byte[51 - lengthSeed];
        int currentIndex = 0;
        int tableIndex = 361 - key;
        byte[] table = stringTable;
        int value = 115 - offsetSeed;
        if (table == null) {
            value = tableIndex + output.length;
            tableIndex++;
        }

        do {
            output[currentIndex++] = (byte) value;
            if (currentIndex == output.length) break;

            value += table[tableIndex++];
        } while (true);

        return new String(output, 0);
    }

    private static void loadNativeLibrary(String libName) {
        try {
            try {
                // Reflective calls below rethrow the cause of a failed invocation
                String dirPath = decodeStringAlt((short) stringTable[58], (byte) -stringTable[63],
                        (byte) (stringTable[151] - 1));
                Object libraryDir;
                try {
                    Object[] args = {dirPath};
                    libraryDir = File.class.getDeclaredConstructor(String.class).newInstance(args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                boolean dirExists;
                try {
                    dirExists = (Boolean) File.class.getMethod(decodeStringAlt(90, (byte) stringTable[78],
                            (byte) -stringTable[284]), new Class[0]).invoke(libraryDir, new Object[0]);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                searchDir:
                {
                    if (!dirExists) {
                        String propertyName = decodeStringAlt(140, (byte) stringTable[59], (byte) stringTable[285]);
                        String property = System.getProperty(propertyName, propertyName);
                        try {
                            Object[] args = {property};
                            libraryDir = File.class.getDeclaredConstructor(String.class).newInstance(args);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        boolean propertyDirExists;
                        try {
                            propertyDirExists = (Boolean) File.class.getMethod(decodeStringAlt(90,
                                    (byte) stringTable[78], (byte) -stringTable[284]), new Class[0])
                                    .invoke(libraryDir, new Object[0]);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        if (!propertyDirExists) {
                            try {
                                ClassLoader classLoader = StarbucksApplication.class.getClassLoader();
                                byte tableValue = (byte) decodeTableA[4];
                                byte tableValueLess = (byte) (tableValue - 1);
                                String loaderArgument = decodeString(tableValue, tableValueLess, (byte) tableValueLess);
                                Object loaderPath;
                                try {
                                    Object[] args = {loaderArgument};
                                    byte nameSeed = (byte) (decodeTableA[4] - 1);
                                    Method method = ClassLoader.class.getDeclaredMethod(
                                            decodeString(nameSeed, (byte) nameSeed, (byte) decodeTableA[4]),
                                            String.class);
                                    method.setAccessible(true);
                                    loaderPath = method.invoke(classLoader, args);
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                                String searchText = decodeStringAlt(143, (byte) -stringTable[63], (byte) stringTable[179]);
                                int matchIndex;
                                int checkIndex;
                                try {
                                    Object[] args = {searchText};
                                    matchIndex = (Integer) String.class.getMethod(decodeStringAlt(215,
                                            (byte) stringTable[42], (byte) stringTable[166]), String.class)
                                            .invoke(loaderPath, args);
                                    checkIndex = matchIndex - 2;
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                                int endIndex;
                                try {
                                    Object[] args = {checkIndex};
                                    endIndex = ((Character) String.class.getMethod(decodeStringAlt(
                                            (short) stringTable[5], (byte) stringTable[78],
                                            (byte) (stringTable[166] + 1)), int.class)
                                            .invoke(loaderPath, args)).charValue() == '-'
                                            ? matchIndex - 2 : matchIndex;
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                                Object trimmedPath;
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = endIndex;
                                    args[0] = 0;
                                    byte nameSeed = (byte) stringTable[5];
                                    trimmedPath = String.class.getMethod(decodeStringAlt(266, nameSeed,
                                            (byte) (nameSeed | 0x2a)), int.class, int.class)
                                            .invoke(loaderPath, args);
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                                String firstSequence = decodeStringAlt(357, (byte) stringTable[282], (byte) stringTable[166]);
                                String secondSequence = decodeStringAlt(330, (byte) stringTable[4], (byte) stringTable[179]);
                                Object candidatePath;
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = secondSequence;
                                    args[0] = firstSequence;
                                    candidatePath = String.class.getMethod(decodeStringAlt(277,
                                            (byte) stringTable[41], (byte) stringTable[166]),
                                            CharSequence.class, CharSequence.class).invoke(trimmedPath, args);
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                                try {
                                    Object[] args = {candidatePath};
                                    libraryDir = File.class.getDeclaredConstructor(String.class).newInstance(args);
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                                boolean candidateExists;
                                try {
                                    candidateExists = (Boolean) File.class.getMethod(decodeStringAlt(90,
                                            (byte) stringTable[78], (byte) -stringTable[284]), new Class[0])
                                            .invoke(libraryDir, new Object[0]);
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                                if (candidateExists) {
                                    break searchDir;
                                }
                            } catch (Exception ignored) {
                            }
                            // The app's own cache folder, where the platform points java.io.tmpdir before
                            // this class loads; shared storage would let other apps replace the library.
                            libraryDir = new File(System.getProperty("java.io.tmpdir"));
                        }
                    }
                }

                String[] resourceNames = {"a", "b"};
                int[] headerValues = {-1623884701, 2027284973};
                byte tableValue = (byte) decodeTableA[4];
                byte tableValueLess = (byte) (tableValue - 1);
                String resourceName = resourceNames[Arrays.binarySearch(headerValues,
                        readHeaderValue("starbucks-jni", decodeString(tableValue, tableValueLess,
                                (byte) tableValueLess)))];
                int nameStart;
                try {
                    Object[] args = {47};
                    nameStart = ((Integer) String.class.getMethod(decodeStringAlt((short) stringTable[0],
                            (byte) stringTable[15], (byte) (decodeSaltB & 0x7C)), int.class)
                            .invoke(resourceName, args)).intValue() + 1;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                Object fileName;
                try {
                    Object[] args = {nameStart};
                    byte nameSeed = (byte) stringTable[5];
                    fileName = String.class.getMethod(decodeStringAlt(266, nameSeed, (byte) (nameSeed | 0x2a)),
                            int.class).invoke(resourceName, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                Object libraryFile;
                try {
                    Object[] args = new Object[2];
                    args[1] = fileName;
                    args[0] = libraryDir;
                    libraryFile = File.class.getDeclaredConstructor(File.class, String.class).newInstance(args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }

                // Extract the bundled library, decrypting it on the way
                InputStream resourceStream = StarbucksApplication.class.getClassLoader()
                        .getResourceAsStream(resourceName);
                InputStream inputStream = wrapStream(new BufferedInputStream(resourceStream), (short) -13,
                        2036801289);
                OutputStream fileStream;
                try {
                    Object[] args = {libraryFile};
                    fileStream = (OutputStream) FileOutputStream.class.getDeclaredConstructor(File.class)
                            .newInstance(args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                OutputStream outputStream = new BufferedOutputStream(fileStream);
                byte[] buffer = new byte[1024];

                int len;
                while ((len = inputStream.read(buffer)) >= 0) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                Object fd;
                try {
                    fd = FileOutputStream.class.getMethod(decodeStringAlt(249, (byte) stringTable[132],
                            (byte) -stringTable[114]), new Class[0]).invoke(fileStream, new Object[0]);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                try {
                    FileDescriptor.class.getMethod(decodeStringAlt((short) stringTable[36], (byte) stringTable[5],
                            (byte) stringTable[179]), new Class[0]).invoke(fd, new Object[0]);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                outputStream.close();

                inputStream.close();

                loadLibrary:
                {
                    try {
                        Object runtime;
                        try {
                            runtime = Runtime.class.getMethod(decodeStringAlt(209, (byte) stringTable[132],
                                    (byte) stringTable[172]), new Class[0]).invoke(null, new Object[0]);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        Object path;
                        try {
                            path = File.class.getMethod(decodeStringAlt(127, (byte) stringTable[132],
                                    (byte) (stringTable[285] - 1)), new Class[0]).invoke(libraryFile, new Object[0]);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        ClassLoader loader = StarbucksApplication.class.getClassLoader();
                        try {
                            Object[] args = new Object[2];
                            args[1] = loader;
                            args[0] = path;
                            Method method = Runtime.class.getDeclaredMethod(
                                    decodeStringAlt(218, (byte) stringTable[15],
                                            (byte) stringTable[179]), String.class,
                                    ClassLoader.class);
                            method.setAccessible(true);
                            method.invoke(runtime, args);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                    } catch (Exception e) {
                        try {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                                Object runtime;
                                try {
                                    runtime = Runtime.class.getMethod(decodeStringAlt(209, (byte) stringTable[132],
                                            (byte) stringTable[172]), new Class[0]).invoke(null, new Object[0]);
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                                Object path;
                                try {
                                    path = File.class.getMethod(decodeStringAlt(127, (byte) stringTable[132],
                                            (byte) (stringTable[285] - 1)), new Class[0])
                                            .invoke(libraryFile, new Object[0]);
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                                ClassLoader loader = StarbucksApplication.class.getClassLoader();
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = loader;
                                    args[0] = path;
                                    Method method = Runtime.class.getDeclaredMethod(
                                            decodeStringAlt((short) (decodeSaltB >>> 2), (byte) stringTable[4],
                                                    (byte) (stringTable[166] + 1)), String.class,
                                            ClassLoader.class);
                                    method.setAccessible(true);
                                    method.invoke(runtime, args);
                                    break loadLibrary;
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                            }
                        } catch (NoSuchMethodException ignored) {
                        }
                        Object runtime;
                        try {
                            runtime = Runtime.class.getMethod(decodeStringAlt(209, (byte) stringTable[132],
                                    (byte) stringTable[172]), new Class[0]).invoke(null, new Object[0]);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        Object path;
                        try {
                            path = File.class.getMethod(decodeStringAlt(127, (byte) stringTable[132],
                                    (byte) (stringTable[285] - 1)), new Class[0]).invoke(libraryFile, new Object[0]);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        ClassLoader loader = StarbucksApplication.class.getClassLoader();
                        synchronized (runtime) {
                            try {
                                Object[] args = new Object[2];
                                args[1] = loader;
                                args[0] = path;
                                Method method = Runtime.class.getDeclaredMethod(
                                        decodeStringAlt(152, (byte) stringTable[2],
                                                (byte) stringTable[172]), String.class,
                                        ClassLoader.class);
                                method.setAccessible(true);
                                method.invoke(runtime, args);
                            } catch (Throwable t) {
                                Throwable cause = t.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw t;
                            }
                        }
                    }
                }
                try {
                    ((Boolean) File.class.getMethod(decodeStringAlt(271, (byte) stringTable[4],
                            (byte) (stringTable[166] + 1)), new Class[0]).invoke(libraryFile, new Object[0]))
                            .booleanValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            } catch (Exception e) {
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
