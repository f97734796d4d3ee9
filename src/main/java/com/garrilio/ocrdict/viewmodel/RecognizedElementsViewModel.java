/*
 * Keeps the recognized-element list in a ViewModel so it survives configuration changes; the
 * reference is stored as given and stays null until setElements is called.
 */
package com.garrilio.ocrdict.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.firebase.d.b.h.b;

import java.util.List;

public class RecognizedElementsViewModel extends AndroidViewModel {
    private List<b.a_2> elements;

    public RecognizedElementsViewModel(Application application) {
        super(application);
    }

    public void setElements(List<b.a_2> elements) {
        this.elements = elements;
    }

    public List<b.a_2> getElements() {
        return elements;
    }
}
