/*
 * Base view model whose empty onCleared hook subclasses override for cleanup.
 */
package com.ralrizo.babydaybook.base.viewmodels;

public class ViewModel {

    public void onCleared() {
    }
}
