package tech.belnevex.core.customview;

/**
 * The app's UI templates for the pages: loading view, close button and web error page. A page
 * uses its built-in UI where no template is set.
 */
public class MADPCustomViewManager {

    private static final MADPCustomViewManager INSTANCE = new MADPCustomViewManager();

    private CustomLoadingViewTemplate mCustomLoadingViewTemplate;
    private IMADPCustomViewTemplate customViewTemplate;
    private CustomErrorPageTemplate customErrorPageTemplate;

    private MADPCustomViewManager() {
    }

    public static MADPCustomViewManager getInstance() {
        return INSTANCE;
    }

    public CustomLoadingViewTemplate getmCustomLoadingViewTemplate() {
        return mCustomLoadingViewTemplate;
    }

    public void setmCustomLoadingViewTemplate(CustomLoadingViewTemplate template) {
        this.mCustomLoadingViewTemplate = template;
    }

    public IMADPCustomViewTemplate getCustomViewTemplate() {
        return customViewTemplate;
    }

    public void setCustomViewTemplate(IMADPCustomViewTemplate template) {
        this.customViewTemplate = template;
    }

    public CustomErrorPageTemplate getCustomErrorPageTemplate() {
        return customErrorPageTemplate;
    }

    public void setCustomErrorPageTemplate(CustomErrorPageTemplate template) {
        this.customErrorPageTemplate = template;
    }
}
