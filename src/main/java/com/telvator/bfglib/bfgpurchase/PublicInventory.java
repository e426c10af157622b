package com.telvator.bfglib.bfgpurchase;

/**
 * The inventory as handed out to callers of getVolatileInventory.
 */
public interface PublicInventory {
}
