/*
 * Serializable holder for a list of ExtendedElement objects, exposed as a public field that starts
 * empty.
 */
package it.cae.droidmaps2;

import com.FensaLio.WebServices.DataService2.ExtendedElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlottedElements implements Serializable {
    private static final long serialVersionUID = 13071973L;

    public List<ExtendedElement> ExElements = new ArrayList<>();
}
