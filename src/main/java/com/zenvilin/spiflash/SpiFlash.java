/*
 * Drives a serial NOR flash chip over a DataChannel with one-byte opcodes, some followed by a
 * 24-bit address and data. Reads, erases, programs and ID reads first poll the busy bit of the
 * status register through waitUntilReady. Erases and programs then set and check the write-enable
 * latch through writeEnable before sending. An erase with sync false returns once sent, and the
 * next call's unlimited initial wait absorbs the rest. The StorageInterface methods below map onto
 * these, using offset as the chip address.
 */
package com.zenvilin.spiflash;

import com.zenvilin.device.spi.DataChannel;
import com.zenvilin.device.storage.StorageInterface;

import java.io.IOException;
import java.util.HashMap;

/** 直接存取SPI FLASH */
public class SpiFlash implements StorageInterface {
    public static final String INTERFACE_NAME = "SpiFlashInterface";

    private static final int FAST_CLOCK_HZ = 20000000;
    private static final int MIN_CLOCK_HZ = 20000;
    private static final int SHORT_DELAY = 1250;
    private static final byte MANUFACTURER_ID = 0x20;
    private static final byte MEMORY_TYPE_ID = (byte) 0x80;
    private static final byte CAPACITY_ID = 0x15;
    private static final byte MANUFACTURER_ID_ALT = (byte) 0xC2;
    private static final byte MEMORY_TYPE_ID_ALT = (byte) 0x24;
    private static final int BLOCK_SIZE = 1024 * 64;
    private static final int SECTOR_SIZE = 1024 * 4;
    private static final int PAGE_SIZE = 256;
    /**
     * 32 blocks of 64 KiB, 2097152 bytes; getCapacity reports this fixed value, not one read from
     * the chip.
     */
    private static final int CHIP_SIZE = BLOCK_SIZE * 32;
    private static final int MAX_RETRIES = 100;
    /**
     * The timeouts are poll counts for waitUntilReady, not time units: a sector erase allows 1250
     * * 250 = 312500 status reads.
     */
    private static final int SECTOR_ERASE_TIMEOUT = SHORT_DELAY * 250;
    private static final int BLOCK_ERASE_TIMEOUT = SHORT_DELAY * 1000;
    private static final int CHIP_ERASE_TIMEOUT = SHORT_DELAY * 10000;
    private static final int PAGE_PROGRAM_TIMEOUT = SHORT_DELAY * 3;

    private enum Opcode {
        WRITE_ENABLE(0x06),
        WRITE_DISABLE(0x04),
        READ_STATUS(0x05),
        WRITE_STATUS(0x01),
        READ_DATA(0x03),            /* 用于读芯片 */
        FAST_READ(0x0B),
        PAGE_PROGRAM(0x02),         /* 用于烧芯片 */
        BLOCK_ERASE(0xD8),          /* 用于擦64K字节的块 */
        SECTOR_ERASE(0x20),         /* 用于擦4K字节的扇区 */
        CHIP_ERASE(0xC7),
        POWER_DOWN(0xB9),
        POWER_UP(0xAB),
        MAN_DEV_ID(0x90),
        JEDEC_ID(0x9F);

        private byte code;

        /**
         * A field initializer would run only after every constant is built, so the constructors
         * create the map on first use through getCodeMap.
         */
        private static HashMap<Integer, Opcode> codeMap;

        private static synchronized HashMap<Integer, Opcode> getCodeMap() {
            if (codeMap == null) {
                codeMap = new HashMap<>();
            }
            return codeMap;
        }

        /**
         * Keys are the int values as written, so 0xD8 is stored under 216, matching what getCode
         * returns; fromCode gives null for unknown values.
         */
        Opcode(int code) {
            this.code = (byte)code;
            getCodeMap().put(code, this);
        }
        public int getCode() {
            return 0xFF & code;
        }
        public static Opcode fromCode(int val) {
            return getCodeMap().get(val);
        }
    }
    /* Operation State*/
    private enum StatusBit {
        /**
         * Single-bit masks for the status byte; only BUSY and WRITE_ENABLE_LATCH are tested here.
         */
        BUSY(0x01),
        WRITE_ENABLE_LATCH(0x02),
        BLOCK_PROTECT_0(0x04),
        BLOCK_PROTECT_1(0x08),
        BLOCK_PROTECT_2(0x10),
        TOP_BOTTON_WP(0x20),
        REGISTER_PROTECT(0x80);

        private byte code;

        private static HashMap<Integer, StatusBit> codeMap;

        private static synchronized HashMap<Integer, StatusBit> getCodeMap() {
            if (codeMap == null) {
                codeMap = new HashMap<>();
            }
            return codeMap;
        }

        StatusBit(int code) {
            this.code = (byte) code;
            getCodeMap().put(code, this);
        }

        public int getCode() {
            return 0xFF & code;
        }

        public static StatusBit fromCode(int val) {
            return getCodeMap().get(val);
        }
    }

    private static final byte[] READ_STATUS_CMD = { Opcode.READ_STATUS.code };
    private static final byte[] JEDEC_ID_CMD = { Opcode.JEDEC_ID.code };
    private static final byte[] CHIP_ERASE_CMD = { Opcode.CHIP_ERASE.code };


    private String deviceName;

    private byte readStatus() throws IOException {
        // The first byte read back is the status; callers test single bits of it.
        byte[] data = spi.read(READ_STATUS_CMD, 2, 1);
        return data[0];
    }

    /* 等待忙标志清除，并返回等待结果；times为0时一直等待 */
    private boolean waitUntilReady(long times) throws IOException {
        // A times of 0 goes negative on the first decrement and never reaches 0 again in practice,
        // so it waits until idle; a positive count gives up after that many polls and returns
        // false.
        boolean busy;
        do {
            busy = isBusy();
            --times;
        } while (busy && (times != 0));
        return !busy;
    }

    /* 仅仅设置SPI FLASH的写使能位*/
    private boolean writeEnable() throws IOException {
        // Returns false if the chip stays busy for MAX_RETRIES polls or the latch bit is still
        // clear when read back.
        spi.write(new byte[][] { {Opcode.WRITE_ENABLE.code} });
        boolean enabled = waitUntilReady(MAX_RETRIES);
        if (enabled) {
            byte status = readStatus();
            enabled = (status & StatusBit.WRITE_ENABLE_LATCH.code) != 0;
        }
        return enabled;
    }

    private class DeviceId {
        public byte manufacturer;
        public byte memoryType;
        public byte capacityCode;
    }

    /* 验证JEDEC ID，与FLASH（20, 15）芯片为一体*/
    public final boolean verifyJedecId() throws IOException {
        boolean ready = waitUntilReady(MAX_RETRIES);
        if (!ready) return false;
        DeviceId devId = new DeviceId();
        ready = readDeviceId(devId);
        // Either manufacturer code is accepted with either memory type code, but only CAPACITY_ID;
        // any mismatch falls through to the throw, while a chip still busy at the first wait
        // returns false.
        switch (devId.manufacturer) {
            case MANUFACTURER_ID:
            case MANUFACTURER_ID_ALT:
                switch (devId.memoryType) {
                    case MEMORY_TYPE_ID:
                    case MEMORY_TYPE_ID_ALT:
                        switch (devId.capacityCode) {
                            case CAPACITY_ID:
                                return ready;
                        }
                }
        }
        throw new SpiFlashException(SpiFlashException.ErrorCode.Unrecognized, "UNRECOGNIZED SPI FLASH DEVICE");
    }
    /** 检测FLASH中的繁忙状态位*/
    private boolean isBusy() throws IOException {
        byte status = readStatus();
        if ((status & StatusBit.BUSY.code) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Opcode then the low 24 bits of address, most significant first: 0x012345 gives {op, 0x01,
     * 0x23, 0x45}; higher bits are dropped.
     */
    private final byte[] buildCommand(Opcode instr, int address) {
        byte[] cmd = new byte[4];
        cmd[0] = instr.code;
        cmd[1] = (byte)(0xFF & (address >> 16));
        cmd[2] = (byte)(0xFF & (address >> 8));
        cmd[3] = (byte)(0xFF & address);
        return cmd;
    }
    /* 读取JEDEC ID的内容（厂商、存储类型、容量）*/
    public final boolean readDeviceId(DeviceId id) throws IOException {
        // Returns false without touching id if the chip stays busy; otherwise the first three
        // bytes read fill id in order.
        boolean ready = waitUntilReady(MAX_RETRIES);
        if (!ready) return false;
        byte[] vals = spi.read(JEDEC_ID_CMD, 4, 1);
        id.manufacturer = vals[0];
        id.memoryType = vals[1];
        id.capacityCode = vals[2];
        return true;
    }

    public final int getChipSize() {
        return CHIP_SIZE;
    }

    /** 擦除4K字节的扇区*/
    public final boolean eraseSector(int addr, boolean sync) throws Exception {
        // Only 4 KiB aligned addresses pass: 0x3000 proceeds, 0x3010 returns false with nothing
        // sent.
        if ((addr & (SECTOR_SIZE - 1)) != 0) return false;
        boolean ready = waitUntilReady(0);
        if (!ready) return false;
        ready = writeEnable();
        if (!ready) return false;
        spi.write(new byte[][] { buildCommand(Opcode.SECTOR_ERASE, addr) });
        // With sync false the result is true as soon as the command is sent, while the chip keeps
        // erasing.
        if (sync) {
            ready = waitUntilReady(SECTOR_ERASE_TIMEOUT);
        }
        return ready;
    }
    /** 擦除64K字节的块*/
    public final boolean eraseBlock(int addr, boolean sync) throws Exception {
        // Same sequence as eraseSector with 64 KiB alignment: 0x10000 passes, 0x8000 returns
        // false.
        if ((addr & (BLOCK_SIZE - 1)) != 0) return false;
        boolean ready = waitUntilReady(0);
        if (!ready) return false;
        ready = writeEnable();
        if (!ready) return false;
        spi.write(new byte[][] { buildCommand(Opcode.BLOCK_ERASE, addr) });
        if (sync) {
            ready = waitUntilReady(BLOCK_ERASE_TIMEOUT);
        }
        return ready;
    }
    /** 整个芯片擦除*/
    public boolean eraseChip(boolean sync) throws IOException {
        // No alignment check, and the longest poll limit.
        boolean ready = waitUntilReady(0);
        if (!ready) return false;
        ready = writeEnable();
        if (!ready) return false;
        spi.write(new byte[][] { CHIP_ERASE_CMD });
        if (sync) {
            ready = waitUntilReady(CHIP_ERASE_TIMEOUT);
        }
        return ready;
    }
    /** SPI FLASH芯片底层操作：读*/
    public final byte[] readInto(int addr, byte[] buf) throws IOException {
        // The unlimited wait only returns once idle; the caller's buf goes to exchange and is
        // returned.
        boolean ready = waitUntilReady(0);
        if (!ready) return null;
        byte[] data = buildCommand(Opcode.READ_DATA, addr);
        spi.exchange(data, buf, data.length);
        return buf;
    }

    /**
     * Returns bytes on success, the BUSY code 1 if the chip stays busy at the start, or the count
     * already programmed when a later enable or wait fails.
     */
    public final int programPages(int addr, int bytes, byte[] buf) throws IOException {
        boolean ready = waitUntilReady(MAX_RETRIES);
        if (!ready) return StatusBit.BUSY.code;
        int count = 0;
        int left = bytes;
        int address = addr;
        int page, offset = 0;
        while (left > 0) {
            // Chunks end at the next 256-byte page boundary so a program never crosses a page:
            // address 0x1F0 with 100 bytes left gives 256 - 0xF0 = 16 bytes, then 84 from 0x200.
            page = (PAGE_SIZE - (address & (PAGE_SIZE - 1)));
            page = (page >= left ? left : page);
            ready = writeEnable();
            if (!ready) return count;
            byte[] cmd = buildCommand(Opcode.PAGE_PROGRAM, address);
            // Opcode, address and data go out in one transfer of 4 + page bytes.
            byte[] totalCommand = new byte[page + cmd.length];
            System.arraycopy(cmd, 0, totalCommand, 0, cmd.length);
            System.arraycopy(buf, offset, totalCommand, cmd.length, page);
            spi.write(new byte[][] { totalCommand });
            ready = waitUntilReady(PAGE_PROGRAM_TIMEOUT);
            if (!ready) return count;
            count += page;
            left -= page;
            address += page;
            offset += page;
        }
        return bytes;
    }

    private DataChannel spi;

    public SpiFlash(DataChannel spi) {
        this.spi = spi;
    }

    @Override
    public String getName() {
        return deviceName;
    }

    @Override
    public void setName(String name) {
        this.deviceName = name;
    }

    @Override
    public void readBytes(byte[] buffer, int offset) throws IOException {
        readInto(offset, buffer);
    }

    @Override
    public void writeBytes(byte[] buffer, int offset) throws IOException {
        programPages(offset, buffer.length, buffer);
    }

    @Override
    public boolean erase() throws IOException {
        // Always waits for the erase, up to CHIP_ERASE_TIMEOUT polls.
        return eraseChip(true);
    }

    @Override
    public int getCapacity() {
        return getChipSize();
    }

    @Override
    public void verifyDevice() throws Exception {
        // Throws SpiFlashException for an unrecognized ID; a false result for a busy chip is
        // dropped, so that case returns normally.
        verifyJedecId();
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isAvailable() {
        // Any status read that completes counts as available; the value is ignored and an
        // IOException gives false.
        try {
            this.readStatus();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
