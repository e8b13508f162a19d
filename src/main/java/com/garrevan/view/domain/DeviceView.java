/*
 * Holds the main and preview XmlContainer of a device screen together with their XML root nodes.
 * Show, size, zoom and trigger calls are forwarded to each container's root BaseView. Setting a
 * container to null clears the old one before dropping it. Most preview accessors dereference
 * previewContainer directly, so they need hasPreview to be true first. The main-view calls
 * likewise need a main container to be set.
 */
package com.garrevan.view.domain;

import android.view.View;
import android.view.ViewGroup;

import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.BaseView;

import org.w3c.dom.Node;

public class DeviceView {

    private Node mainRoot;
    
    private XmlContainer mainContainer;

    // 预览的view
    private XmlContainer previewContainer;

    private Node previewRoot;
    
    private boolean isHTML5 = false;
    
    public boolean isHTML5() {
		return isHTML5;
	}

	public void setIsHTML5(boolean isHTML5) {
		this.isHTML5 = isHTML5;
	}

	public XmlContainer getPreviewContainer() {
        return previewContainer;
    }

    public void setPreviewContainer(XmlContainer previewContainer) {
        // Passing null while a container is held calls clear on it. A non-null argument replaces
        // the old container without clearing it.
        if (previewContainer == null && this.previewContainer != null) {
            this.previewContainer.clear();
            this.previewContainer = null;
        } else {
            this.previewContainer = previewContainer;
        }
    }

    public XmlContainer getMainContainer() {
        return mainContainer;
    }

    public void setMainContainer(XmlContainer mainContainer) {
        if (mainContainer == null && this.mainContainer != null) {
            this.mainContainer.clear();
            this.mainContainer = null;
        } else {
            this.mainContainer = mainContainer;
        }
    }

    public Node getMainRoot() {
        return mainRoot;
    }

    public void setMainRoot(Node root) {
        mainRoot = root;
    }

    public Node getPreviewRoot() {
        return previewRoot;
    }

    public void setPreviewRoot(Node root) {
        previewRoot = root;
    }

    /**
     * This is the guard for initPreview, showPreview, hasShowPreview and the preview size getters.
     */
    public boolean hasPreview() {
        return (previewContainer != null && previewContainer.getRootView() != null);
    }

    /**
     * Detaches the preview root view from its current parent, if it has one, so that it can be
     * added to another ViewGroup.
     */
    public void initPreview() {
        BaseView baseView = previewContainer.getRootView();
        ViewGroup parent = (ViewGroup) baseView.getView().getParent();
        if (parent != null) {
            parent.removeView(baseView.getView());
        }
    }

    public View getMainView() {
        return mainContainer.getRootView().getView();
    }

    public View getPreview() {
        return previewContainer == null ? null : previewContainer.getRootView().getView();
    }

    public void showMain() {
        mainContainer.getRootView().show();
    }

    public boolean hasShowPreview() {
        return previewContainer.getRootView().hasLayout();
    }

    public int getPreviewHeight() {
        return previewContainer.getRootView().getH();
    }

    public int getPreviewWith() {
        return previewContainer.getRootView().getW();
    }

    public void showPreview() {
        previewContainer.getRootView().show();
    }

    /**
     * Returns false when no main container is set.
     */
    public boolean needRequery(){
    	return mainContainer != null ? mainContainer.needReQuery() : false; 
    }
    
    /**
     * A page of null or "root" targets the main root view; any other page looks up the named view.
     * Nothing fires if there is no main container or if no view comes back.
     */
    public void trigger(String listener, String page) {
        BaseView view = null;
        if (mainContainer != null) {
            if (page != null && !"root".equals(page)) {
                view = mainContainer.getView(page);
            } else {
                view = mainContainer.getRootView();
            }
        }
        if (view != null) {
            view.trigger(listener);
        }
    }

    public boolean isAllowZoom() {
        return mainContainer.isAllowZoom();
    }
    
}
