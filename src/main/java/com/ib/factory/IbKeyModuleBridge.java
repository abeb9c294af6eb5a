package com.ib.factory;

/**
 * Where the IB Key module finds the app's factory and settings. The app hands them over once at
 * start, before any IB Key model is made.
 */
public class IbKeyModuleBridge {
    private static volatile IKeyModuleFactory s_factory;
    private static volatile IKeyConfig s_keyConfig;

    public static void init(IKeyModuleFactory factory, IKeyConfig keyConfig) {
        s_factory = factory;
        s_keyConfig = keyConfig;
    }

    public static IKeyModuleFactory factoryImpl() {
        return s_factory;
    }

    public static IKeyConfig keyConfigImpl() {
        return s_keyConfig;
    }
}
