/*
 * Empty marker interface, implemented by both colour scheme enums and by the value-to-colour
 * mapping.
 */
package aidan.colour;

public interface ColourScheme {
}
