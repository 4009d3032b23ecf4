/*
 * Empty class whose only role is to make types extending it Serializable.
 */
package in.velnodex.pnrstatus.DataExtraClass;

import java.io.Serializable;

public class SerializableBase implements Serializable{

}
