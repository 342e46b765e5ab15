/*
 * Builds the fiscal board's parts from an XML config section. Interface elements become Device
 * objects stored by their Name. Device elements then find those objects by their "Interface"
 * attribute and build the clock, printers, storage, EKLZ and fiscal module tasks. Lookups only see
 * entries parsed before them, so the config must declare each interface, and each storage, ahead
 * of anything that refers to it. After parsing, every task is run once and its failures are
 * reported. Getters wrap the built parts for callers, and shutdown finishes the tasks and then
 * closes the interfaces.
 */
package com.zenvilin.fiscalcore.mainboard;

import com.zenvilin.config.ConfigContext;
import com.zenvilin.config.ConfigParser;
import com.zenvilin.config.ElementHandler;
import com.zenvilin.config.ElementHandler.ConfigListener;
import com.zenvilin.device.Device;
import com.zenvilin.device.OperationTask;
import com.zenvilin.device.fiscal.DebugFiscalOperation;
import com.zenvilin.device.fiscal.FiscalOperation;
import com.zenvilin.device.fiscal.module.FiscalModule;
import com.zenvilin.printer.AClassPrinter;
import com.zenvilin.printer.AbstractPrinterDevice;
import com.zenvilin.printer.BluetoothPrinter;
import com.zenvilin.printer.DebugPrinter;
import com.zenvilin.printer.FileConnection;
import com.zenvilin.printer.PrinterApi;
import com.zenvilin.printer.PrinterLink;
import com.zenvilin.printer.TcpPrinter;
import com.zenvilin.printer.UartConnection;
import com.zenvilin.device.clock.RealTimeClock;
import com.zenvilin.device.serial.I2cCommand;
import com.zenvilin.device.serial.SpiCommand;
import com.zenvilin.device.serial.UartCommand;
import com.zenvilin.device.i2c.SerialChannel;
import com.zenvilin.device.spi.DataChannel;
import com.zenvilin.device.transmit.BasePort;
import com.zenvilin.device.transmit.Transmitter;
import com.zenvilin.device.storage.FileStorage;
import com.zenvilin.device.storage.Storage;
import com.zenvilin.device.storage.StorageInterface;
import com.zenvilin.protocol.ByteSize;
import com.zenvilin.eklz.io.EklzTestDevice;
import com.zenvilin.fiscal.session.FiscalDriver;
import com.zenvilin.fiscalcore.DocPrinter;
import com.zenvilin.fiscalcore.Eklz;
import com.zenvilin.fiscalcore.FiscalClock;
import com.zenvilin.fiscalcore.fiscalmemory.FiscalMemory;
import com.zenvilin.fiscalcore.eklz.EklzDevice;
import com.zenvilin.fiscalcore.eklz.EklzI2cIo;
import com.zenvilin.logging.Log;
import com.zenvilin.spiflash.SpiFlash;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the board from the "MainBoard" config section. It keeps Interface entries by name and
 * turns Device entries into tasks, which run in config order in checkDevices and printState
 * and are finished in that order in shutdown.
 */
public class MainBoard implements ConfigListener {

    public static final String TAG = "MainBoard";

    /**
     * Base directory for every relative path in the config. For example, filesDir "/data" and Path
     * "fm.bin" give "/data/fm.bin".
     */
    private File filesDir;

    /**
     * Tasks in config order. Each one added here is executed by checkDevices, printed by
     * printState and finished by shutdown.
     */
    private ArrayList<OperationTask> devices = new ArrayList<>();
    /**
     * Keyed by the Name attribute. A second entry with the same name replaces the first, so only
     * the later one is closed in shutdown.
     */
    private HashMap<String, Device> interfaces;
    /**
     * The printers from the device list, passed as a group to DocPrinter.
     */
    private ArrayList<PrinterApi> printers = new ArrayList<>();
    /**
     * Each of these four fields holds one part. A repeated config entry overwrites the field, but
     * every earlier task stays in the device list.
     */
    private EklzDevice eklz;
    private FiscalMemory fiscalData;
    private RealTimeClock rtc;
    private FiscalOperation fiscalModule;

    /**
     * Needs an RTC Device entry. Without one, rtc is null and this call throws
     * NullPointerException.
     */
    public final Date getDate() {
        return rtc.readDate();
    }

    public MainBoard(File filesDir) {
        interfaces = new HashMap<>();
        this.filesDir = filesDir;
    }

    /**
     * Both element names go to this object's onElement. "MainBoard" names the config section being
     * read.
     */
    public final void parseConfig(ConfigContext context) throws XmlPullParserException {
        ConfigParser cfgParser = new ConfigParser(
                new ElementHandler[]{
                        new ElementHandler("Interface", this),
                        new ElementHandler("Device", this)
                }, "MainBoard");
        cfgParser.parse(this, context);
        // Runs only after the whole section is parsed, so each task is checked with all of its
        // links already built.
        checkDevices(context);
    }

    /*--------------------------------------------------*
    |                 Config Listener                   |
    *--------------------------------------------------*/

    private void onInterfaceConfig(ConfigContext context) throws XmlPullParserException {
        // The name picks the kind of interface. A missing Name makes the string switch throw
        // NullPointerException, which the outer catch logs and rethrows. A name matching no case
        // stores nothing.
        String name = context.getAttribute("Name");
        Log.INSTANCE.info(TAG, String.format("OnInterfaceConfig -> %s", name));
        try {
            switch (name) {
                case "SpiFlashInterface":
                    try {
                        // Can be null when no interface of that name was declared earlier. The
                        // null is passed on to the constructor unchanged.
                        DataChannel xmitter = findInterface(context, DataChannel.class);
                        SpiFlash flashIo = new SpiFlash(xmitter);
                        flashIo.setName(name);
                        interfaces.put(name, flashIo);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                case "FileStorageInterface":
                    try {
                        String path = context.getAttribute("Path");
                        // Length defaults to 1024 * 256 = 262144 when the attribute is absent.
                        int length = context.getIntAttribute("Length", 1024 * 256);
                        FileStorage fileStorage = new FileStorage(filesDir + File.separator + path, length, (byte) 0xFF);
                        fileStorage.setName(name);
                        interfaces.put(name, fileStorage);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                case "SerialCmdUART":
                    // Timeout defaults to 1000 when absent. The SPI and I2C branches below use the
                    // same default.
                    int timeout = context.getIntAttribute("Timeout", 1000);
                    try {
                        Transmitter xmitter = findInterface(context, Transmitter.class);
                        UartCommand uartInterface = new UartCommand(xmitter, timeout);
                        uartInterface.setName(name);
                        interfaces.put(name, uartInterface);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                case "SerialCmdSPI":
                    int waitResponseTimeout = context.getIntAttribute("Timeout", 1000);
                    try {
                        Transmitter xmitter = findInterface(context, Transmitter.class);
                        SpiCommand spiInterface = new SpiCommand(xmitter, waitResponseTimeout);
                        spiInterface.setName(name);
                        interfaces.put(name, spiInterface);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                case "SerialCmdI2C":
                    int i2cTimeout = context.getIntAttribute("Timeout", 1000);
                    try {
                        Transmitter xmitter = findInterface(context, Transmitter.class);
                        I2cCommand i2cInterface = new I2cCommand(xmitter, i2cTimeout);
                        i2cInterface.setName(name);
                        interfaces.put(name, i2cInterface);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                case "EklzIoI2C":
                    try {
                        SerialChannel xmitter = findInterface(context, SerialChannel.class);
                        EklzI2cIo i2cEklz = new EklzI2cIo(xmitter);
                        i2cEklz.setName(name);
                        interfaces.put(name, i2cEklz);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                // All four names share this branch, so up to four ports can be declared, each
                // stored under its own name.
                case "Serial":
                case "Serial1":
                case "Serial2":
                case "Serial3":
                    String port = context.getAttribute("Path");
                    // BaudRate defaults to 115200. Type, Path and the context are handed to
                    // BasePort.create, which builds the port.
                    int baudRate = context.getIntAttribute("BaudRate", 115200);
                    String type = context.getAttribute("Type");
                    try {
                        BasePort serialPort = BasePort.create(type, port, baudRate, context);
                        serialPort.setName(name);
                        interfaces.put(name, serialPort);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                case "PrinterFile":
                    String filePath = context.getAttribute("Path");
                    String append = context.getAttribute("Append");
                    // Append is true unless the attribute is given. parseBoolean yields true only
                    // for "true" in any letter case, so any other text yields false.
                    boolean isAppend = true;
                    if (append != null)
                        isAppend = Boolean.parseBoolean(append);
                    try {
                        FileConnection printerInterface = new FileConnection(new File(filesDir + File.separator + filePath), isAppend);
                        printerInterface.setName(name);
                        interfaces.put(name, printerInterface);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                case "PrinterAClass":
                    // Contrast defaults to 3 and Mode to 0.
                    int contrast = context.getIntAttribute("Contrast", 3);
                    int mode = context.getIntAttribute("Mode", 0);
                    try {
                        AClassPrinter printerInterface = new AClassPrinter(contrast, mode);
                        printerInterface.setName(name);
                        interfaces.put(name, printerInterface);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                case "PrinterTCP":
                // Both names build a TcpPrinter through the same factory. Port defaults to 9100
                // and Timeout to 0.
                case "PrinterStarTCP":
                    String ip = context.getAttribute("IP");
                    int tcpPort = context.getIntAttribute("Port", 9100);
                    int tcpTimeout = context.getIntAttribute("Timeout", 0);
                    try {
                        TcpPrinter printerInterface = TcpPrinter.create(name, ip, tcpPort, tcpTimeout);
                        printerInterface.setName(name);
                        interfaces.put(name, printerInterface);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                case "EklzTestIo":
                    try {
                        String num = context.getAttribute("Num");
                        String eklzFilePath = context.getAttribute("Path");
                        // Path is resolved under filesDir, like the other file-backed interfaces.
                        EklzTestDevice testIo = new EklzTestDevice(num, filesDir + File.separator + eklzFilePath);
                        testIo.setName(name);
                        interfaces.put(name, testIo);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                case "PrinterUart":
                    try {
                        Transmitter xmitter = findInterface(context, Transmitter.class);
                        UartConnection printerInterface = new UartConnection(xmitter);
                        printerInterface.setName(name);
                        interfaces.put(name, printerInterface);
                    } catch (SecurityException | IOException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
                // This branch has no inner catch. UUID.fromString throws IllegalArgumentException
                // on malformed text and NullPointerException when UUID is absent. Either one
                // reaches the outer catch, which logs and rethrows it.
                case "PrinterBluetooth":
                    String btName = context.getAttribute("BTName");
                    String uuid = context.getAttribute("UUID");
                    int readTimeout = context.getIntAttribute("Timeout", 0);
                    BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(btName, UUID.fromString(uuid), readTimeout);
                    bluetoothPrinter.setName(name);
                    interfaces.put(name, bluetoothPrinter);
                    break;
                case "PrinterDebug":
                    try {
                        DebugPrinter printerInterface = new DebugPrinter();
                        printerInterface.setName(name);
                        interfaces.put(name, printerInterface);
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                        context.reportError(ex);
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.INSTANCE.warning(TAG, ex);
            throw ex;
        }
        Log.INSTANCE.info(TAG, "OnInterfaceConfig <-");
    }

    // Looks up the interface named by the "Interface" attribute and checks that it has the expected type.
    private <T> T findInterface(ConfigContext context, Class<T> intClass)
            throws XmlPullParserException {
        String name = context.getAttribute("Interface");
        Device intf = interfaces.get(name);
        // Also null when the attribute is absent, because no entry is ever stored under a null
        // key.
        if (intf == null) return null;
        try {
            // asSubclass throws ClassCastException when the stored object's class is not
            // assignable to intClass. That case is turned into a config error naming the
            // interface.
            intf.getClass().asSubclass(intClass);
            // The cast is unchecked; the asSubclass call above is what enforces the type.
            return (T) intf;
        } catch (ClassCastException ex) {
            throw new XmlPullParserException(String.format("Invalid %s config", name));
        }
    }

    private void onDeviceConfig(ConfigContext context) throws XmlPullParserException {
        // Type picks the device kind. An unknown Type reaches the default branch and adds nothing.
        String type = context.getAttribute("Type");
        Log.INSTANCE.info(TAG, String.format("OnDeviceConfig -> %s", type));
        try {
            switch (type) {
                case "RTC": {
                    String model = context.getAttribute("Model");
                    // Only the most recent RTC is kept for getDate and getClock.
                    rtc = RealTimeClock.create(model);
                    devices.add(rtc);
                    break;
                }
                case "Printer": {
                    String model = context.getAttribute("Model");
                    // Needs a PrinterLink, such as one of the printer interfaces declared above.
                    PrinterLink xmitter = findInterface(context, PrinterLink.class);
                    AbstractPrinterDevice printer = AbstractPrinterDevice.create(model, xmitter, context);
                    printers.add(printer);
                    devices.add(printer);
                    break;
                }
                case "Storage": {
                    // Later FiscalData entries look up a storage by its task title.
                    String name = context.getAttribute("Name");
                    StorageInterface storageIntf = findInterface(context, StorageInterface.class);
                    Storage stateStorage = new Storage(storageIntf, name);
                    devices.add(stateStorage);
                    break;
                }
                case "EKLZ": {
                    FiscalDriver io = findInterface(context, FiscalDriver.class);
                    // StringLen defaults to ByteSize._40.size(), and ByteSize.of turns the integer
                    // back into a ByteSize.
                    int strLength = context.getIntAttribute("StringLen", ByteSize._40.size());
                    int timeout = context.getIntAttribute("Timeout", 0);
                    eklz = new EklzDevice(ByteSize.of(strLength), io, timeout);
                    devices.add(eklz);
                    break;
                }
                case "FiscalData": {
                    String name = context.getAttribute("Storage");
                    // Cleared first so that a FiscalData built earlier cannot pass the check
                    // below.
                    fiscalData = null;
                    // Only tasks already added are searched, and the first one matching both title
                    // and type wins.
                    for (OperationTask oper : devices) {
                        if (oper.getTitle().equals(name) && oper instanceof Storage) {
                            // FiscalMemory is not added to the device list, so it is not checked,
                            // printed or finished.
                            fiscalData = new FiscalMemory((Storage) oper);
                            break;
                        }
                    }
                    // Throws when no earlier Storage device has the title given in "Storage".
                    if (fiscalData == null)
                        throw new XmlPullParserException("Invalid FiscalData config");
                    break;
                }
                case "FiscalModuleUART":
                    // Needs an interface of UartCommand type, as built by the SerialCmdUART
                    // branch.
                    UartCommand cmd = findInterface(context, UartCommand.class);
                    fiscalModule = new FiscalModule(cmd);
                    devices.add(fiscalModule);
                    break;
                case "FiscalModuleDebug":
                    String uuid = context.getAttribute("UUID");
                    String fw = context.getAttribute("Version");
                    // UUID and Version are passed as read, and either one may be null when absent.
                    fiscalModule = new DebugFiscalOperation(uuid, fw);
                    devices.add(fiscalModule);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Logged and rethrown so that a bad device entry stops parsing. This includes the
            // XmlPullParserException from findInterface and from FiscalData.
            ex.printStackTrace();
            Log.INSTANCE.warning(TAG, ex);
            throw ex;
        }
        Log.INSTANCE.info(TAG, "OnDeviceConfig <-");
    }

    @Override
    public void onText(String tag, String text) { }

    @Override
    public void onElement(String tag, ConfigContext context) throws XmlPullParserException {
        // Other tags are ignored.
        if (tag.equals("Interface"))
            onInterfaceConfig(context);
        else if (tag.equals("Device"))
            onDeviceConfig(context);
    }

    /*--------------------------------------------------*
    |                    Interface APIs                 |
    *--------------------------------------------------*/

    public final DocPrinter getDocPrinter() {
        // Builds a new wrapper on each call, over the same list of printers.
        return new DocPrinter(printers);
    }

    public final Eklz getEklz() {
        // Builds a new wrapper on each call. The wrapped field is null when no EKLZ entry was
        // parsed.
        return new Eklz(eklz);
    }

    public final FiscalMemory getFiscalData() {
        return fiscalData;
    }

    public final FiscalOperation getFiscalModule() {
        // When none is configured, a debug module with UUID "0" and version "0.0.0" is created
        // once and reused. It is never added to the device list, so shutdown does not finish it.
        if (fiscalModule == null)
            fiscalModule = new DebugFiscalOperation("0", "0.0.0");
        return fiscalModule;
    }

    public final FiscalClock getClock() {
        return new FiscalClock(rtc);
    }

    // Reports the error of every device whose check fails to the config context.
    public final void checkDevices(ConfigContext context) {
        for (OperationTask dev : devices) {
            // A true result means the check passed. On false the task's error is reported and the
            // loop goes on with the next task.
            if (dev.execute()) continue;
            context.reportError(dev.getError());
        }
    }

    public final void printState() {
        System.out.printf("================== MainBoard STATE =================%n");
        for (OperationTask dev : devices) {
            System.out.printf("\t*%s:%n", dev.getTitle());
            // Each task's onStart runs between its begin and end markers, in config order.
            dev.onStart();
            System.out.printf("\t*END %s%n", dev.getTitle());
        }
        System.out.printf("================== END MainBoard STATE ==============%n");
    }

    public void shutdown() {
        // Tasks are finished before any interface is closed, so each task can still reach its link
        // while finishing.
        for (OperationTask dev : devices) {
            dev.finish();
        }
        // HashMap iteration order is unspecified, so interfaces close in no set order.
        for (Device intf : interfaces.values()) {
            intf.close();
        }
    }
}
