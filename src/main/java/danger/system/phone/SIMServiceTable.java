/*
 * Declares four integer constants, each a distinct power of two, usable as combinable bit flags.
 */
package danger.system.phone;

public interface SIMServiceTable {
    static final public int SST_ADN = 1;
    static final public int SST_FDN = 2;
    static final public int SST_AoC = 4;
    static final public int SST_SPN = 0x10;
}
