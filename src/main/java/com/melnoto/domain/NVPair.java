/*
 * Mutable holder of two public String fields, name and value.
 */
package com.melnoto.domain;

public class  NVPair {
   public String name;
   public String value;
}
