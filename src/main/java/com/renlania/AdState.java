/*
 * An enum type of the package, declared with no constants.
 */
package com.renlania;

enum AdState {
}
