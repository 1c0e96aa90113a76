// Stand-in registration of the publish, upload, widget and image-export plug-ins that are not in the tree.
package se.pelrabex.mt.publish;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import se.pelrabex.extensions.imageexport.ModelImageExporter;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.mt.imageexport.png.PngModelImageExporter;
import se.pelrabex.mt.publish.html.HtmlPublishService;
import se.pelrabex.mt.upload.folder.FolderUploadService;
import se.pelrabex.mt.widgets.ModelWidgetFactory;

public class PublishStandInsActivator implements BundleActivator {

	private final List<ServiceRegistration<?>> registrations = new ArrayList<>();

	@Override
	public void start(BundleContext context) {
		register(context, PublishService.class, new HtmlPublishService("HTML publish", HtmlPublishService.HTML_TYPE, true),
				"se.pelrabex.mt.publish.html.publish-service");
		register(context, PublishService.class, new HtmlPublishService("HTML publish v2", HtmlPublishService.HTML_V2_TYPE, true),
				"se.pelrabex.mt.publish.html.publish-html-v2");
		register(context, PublishService.class, new HtmlPublishService("Report", HtmlPublishService.REPORT_TYPE, true),
				"se.pelrabex.mt.publish.html.report-publish-service");
		register(context, UploadService.class, new FolderUploadService(), "se.pelrabex.mt.upload.folder");
		register(context, WidgetFactory.class, new ModelWidgetFactory(), "se.pelrabex.mt.widgets");
		register(context, ModelImageExporter.class, new PngModelImageExporter(), "se.pelrabex.mt.imageexport.png");
	}

	private <S> void register(BundleContext context, Class<S> type, S service, String componentName) {
		Hashtable<String, Object> props = new Hashtable<>();
		props.put("component.name", componentName);
		registrations.add(context.registerService(type, service, props));
	}

	@Override
	public void stop(BundleContext context) {
		registrations.forEach(ServiceRegistration::unregister);
		registrations.clear();
	}
}
