/*
 * Runs one register session from start to finish against FiscalCoreDriver, in the directory it
 * clears first. Each driver call returns a flag, and check turns a false one into an exception
 * that carries the driver's last error, so the run stops at the first failed step. The printed
 * output is read back only after UnInitialize.
 */
import com.zenvilin.drivers.FiscalCoreDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The host's part: starts the register from fiscalcore.xml in a fresh target/example, fiscalizes
 * it, sells two items, prints the X and Z reports, stops it and shows what was printed.
 */
public class FiscalCoreExample {
    public static void main(String[] args) throws Exception {
        // Only the files directly inside are deleted and the directory is created when missing, so
        // no printer output from an earlier run is left behind.
        File dir = new File("target/example");
        if (dir.exists())
            for (File f : dir.listFiles())
                f.delete();
        dir.mkdirs();

        FiscalCoreDriver driver = new FiscalCoreDriver();
        // The stream closes as soon as Initialize returns, so the driver must have read the config
        // by then.
        try (InputStream config = new FileInputStream("example/fiscalcore.xml")) {
            driver.Initialize(config, dir, "example");
        }
        // Fiscalization runs in this order: format fiscal memory, tax officer login, registration,
        // EKLZ activation; the receipt below is reached only when all four succeeded.
        check(driver, driver.FiscalMemoryFormat("00012345"), "FiscalMemoryFormat");
        check(driver, driver.TaxOfficerLogin(""), "TaxOfficerLogin");
        check(driver, driver.Register("7700000000", "0000123456", "1234"), "Register");
        check(driver, driver.EKLZActivate(), "EKLZActivate");

        check(driver, driver.OpenDoc(FiscalCoreDriver.DOC_TYPE_SELL), "OpenDoc");
        // If this item is 2 at 12.50, the receipt comes to 25.00 + 40.00 = 65.00, which is the
        // cash sum paid below.
        check(driver, driver.PrintRecItem(new BigDecimal("2"), new BigDecimal("12.50"), "Bread"), "PrintRecItem");
        check(driver, driver.PrintRecItem(new BigDecimal("40.00"), "Milk"), "PrintRecItem");
        check(driver, driver.PrintRecTotal(), "PrintRecTotal");
        check(driver, driver.PrintRecItemPay(FiscalCoreDriver.PAY_TYPE_CASH, new BigDecimal("65.00")), "PrintRecItemPay");
        check(driver, driver.CloseDoc(), "CloseDoc");

        check(driver, driver.PrintXReport(), "PrintXReport");
        check(driver, driver.PrintZReport(), "PrintZReport");
        driver.UnInitialize();

        // Shows the printer output as UTF-8 text.
        System.out.print(new String(Files.readAllBytes(new File(dir, "printer.txt").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * A false flag becomes an IllegalStateException named after the call, with getLastError as its
     * cause.
     */
    private static void check(FiscalCoreDriver driver, boolean done, String call) {
        if (!done)
            throw new IllegalStateException(call + " failed", driver.getLastError());
    }
}
