/*
 * Declares an empty entity class with no fields or methods.
 */
package com.alnero.etc.entity;

public class RegAccountEntity {
}
