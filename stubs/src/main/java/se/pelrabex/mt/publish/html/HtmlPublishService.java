// Stand-in for the HTML, HTML v2 and report publish plug-ins (not in the tree): profiles of their type kept in the
// repository (RepositoryPublishProfile, ".publishx" files for import/export), published as an index page and one
// page per model with its symbols, edges and documents, uploaded to the chosen destination.
package se.pelrabex.mt.publish.html;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extender.publish.profile.RepositoryPublishProfile;
import se.pelrabex.extensions.publish.IncompatibleProfileException;
import se.pelrabex.extensions.publish.MutablePublishProfile;
import se.pelrabex.extensions.publish.PublishException;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileException;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.tools.file.FileUtil;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class HtmlPublishService implements PublishService {

	public static final String HTML_TYPE = "2conciliate_html_profile", HTML_V2_TYPE = "2conciliate_html_v2_profile",
			REPORT_TYPE = "2conciliate_report_profile";
	/** Files and folders a publishing writes; earlier ones are removed from the destination first. */
	private static final Set<String> OUTPUT = Set.of("index.html", "models");

	private final String name;
	private final String profileType;
	private final boolean creatable;

	public HtmlPublishService(String name, String profileType, boolean creatable) {
		this.name = name;
		this.profileType = profileType;
		this.creatable = creatable;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Icon getSmallIcon() {
		return new HiDpiIcon(URLS.createURL(REPORT_TYPE.equals(profileType) ? "icon:t24/document.png" : "icon:t24/earth.png"));
	}

	@Override
	public String getProfileType() {
		return profileType;
	}

	@Override
	public boolean isCreatable() {
		return creatable;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public MutablePublishProfile createProfile(String title) {
		Properties settings = new Properties();
		settings.setProperty("heading", REPORT_TYPE.equals(profileType) ? "Model report" : "Process models");
		settings.setProperty("edges", "true");
		settings.setProperty("documents", "true");
		return new RepositoryPublishProfile(profileType, title, null, toBytes(settings));
	}

	@Override
	public void editProfile(Window parent, MutablePublishProfile profile, Runnable editCallBack) {
		Properties settings = settings(profile);
		JTextField title = new JTextField(profile.getTitle(), 24);
		JTextField description = new JTextField(profile.getDescription() == null ? "" : profile.getDescription(), 24);
		JTextField heading = new JTextField(settings.getProperty("heading", ""), 24);
		JCheckBox edges = new JCheckBox("List the edges", Boolean.parseBoolean(settings.getProperty("edges")));
		JCheckBox documents = new JCheckBox("List the documents", Boolean.parseBoolean(settings.getProperty("documents")));
		Object[] fields = { "Title:", title, "Description:", description, "Page heading:", heading, edges, documents };
		if (JOptionPane.showConfirmDialog(parent, fields, name, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION && !title.getText().trim().isEmpty()) {
			settings.setProperty("heading", heading.getText());
			settings.setProperty("edges", String.valueOf(edges.isSelected()));
			settings.setProperty("documents", String.valueOf(documents.isSelected()));
			profile.setTitle(title.getText().trim());
			profile.setDescription(description.getText().isEmpty() ? null : description.getText());
			profile.setProfileData(toBytes(settings));
			editCallBack.run();
		}
	}

	@Override
	public boolean isCompatible(PublishProfile profile) {
		return profileType.equals(profile.getType());
	}

	@Override
	public boolean isImportCompatible(File zipFile) {
		try (InputStream in = Files.newInputStream(zipFile.toPath())) {
			return profileType.equals(RepositoryPublishProfile.read(in, true).getType());
		} catch (IOException ex) {
			return false;
		}
	}

	@Override
	public PublishProfile importProfile(File zipFile) throws IOException {
		try (InputStream in = Files.newInputStream(zipFile.toPath())) {
			RepositoryPublishProfile profile = RepositoryPublishProfile.read(in, true);
			if (!isCompatible(profile)) {
				throw new IncompatibleProfileException(profileType, profile.getType());
			}
			return profile;
		}
	}

	@Override
	public void exportProfile(PublishProfile profile, File toFile) throws IOException {
		if (!isCompatible(profile)) {
			throw new IncompatibleProfileException(profileType, profile.getType());
		}
		try (OutputStream out = Files.newOutputStream(toFile.toPath())) {
			new RepositoryPublishProfile(profile.getType(), profile.getTitle(), profile.getDescription(),
					profile.getProfileData()).write(out);
		}
	}

	@Override
	public boolean isAlwaysOverwrite(PublishProfile profile) {
		return false;
	}

	@Override
	public boolean validateBeforePublish(PublishProfile profile, InvalidMessage msg) {
		if (ExtensionFramework.getStore().getCurrentWorkspace().findModelIDs().isEmpty()) {
			msg.setMessage("The workspace has no models to publish.");
			return false;
		}
		return true;
	}

	@Override
	public JComponent getPublishSettingsEditor(PublishProfile profile, UploadProfile target, Map<String, Object> properties) {
		JTextField heading = new JTextField(settings(profile).getProperty("heading", ""), 24);
		heading.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				properties.put("heading", heading.getText());
			}

			public void removeUpdate(DocumentEvent e) {
				insertUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				insertUpdate(e);
			}
		});
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("Page heading for this publishing:"));
		panel.add(heading);
		JPanel top = new JPanel(new java.awt.BorderLayout());
		top.add(panel, java.awt.BorderLayout.NORTH);
		return top;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void publish(PublishProfile profile, UploadProfile target, ProgressCallback progress, Map<String, Object> props,
			boolean notifySubscribers) throws PublishException, IOException {
		Properties settings = settings(profile);
		String heading = String.valueOf(props.getOrDefault("heading", settings.getProperty("heading", profile.getTitle())));
		MTStore store = ExtensionFramework.getStore();
		Collection<Long> ids = (Collection<Long>) props.get(MODEL_IDS);
		List<MTModelHeader> headers = store.getModelStore().findModelHeaders(
				new ArrayList<>(ids != null ? ids : store.getCurrentWorkspace().findModelIDs()));
		headers.sort(Comparator.comparing(MTModelHeader::getTitle, String.CASE_INSENSITIVE_ORDER));
		Map<Long, String> published = new HashMap<>();
		headers.forEach(h -> published.put(h.getID(), h.getTitle()));

		Path dir = Files.createTempDirectory("publish");
		try {
			progress.startProgress(2);
			progress.startStep(0, "Writing pages", false);
			Files.createDirectories(dir.resolve("models"));
			StringBuilder index = page(heading).append("<h1>").append(esc(heading)).append("</h1>\n<ul>\n");
			for (int i = 0; i < headers.size(); i++) {
				if (progress.isUserAborting()) {
					progress.aborted();
					return;
				}
				MTModelHeader header = headers.get(i);
				progress.stepDescription(header.getTitle());
				Files.writeString(dir.resolve("models/" + header.getID() + ".html"),
						modelPage(header.load(), settings, published), StandardCharsets.UTF_8);
				index.append("<li><a href=\"models/").append(header.getID()).append(".html\">")
						.append(esc(header.getTitle())).append("</a></li>\n");
				for (int percent = i * 100 / headers.size() + 1; percent <= (i + 1) * 100 / headers.size(); percent++) {
					progress.stepProgress(percent);
				}
			}
			Files.writeString(dir.resolve("index.html"), index.append("</ul>\n</body></html>\n"), StandardCharsets.UTF_8);
			progress.startStep(1, "Uploading to " + target.getTitle(), true);
			target.upload(dir.toFile(), (path, fileName) -> OUTPUT.contains(fileName), progress);
			progress.stepProgress(100);
			progress.finished();
		} catch (UploadException ex) {
			throw new PublishException(ex.getMessage(), ex);
		} finally {
			FileUtil.deltree(dir.toFile());
		}
	}

	private String modelPage(MTCompleteModel model, Properties settings, Map<Long, String> published) {
		MTStore store = ExtensionFramework.getStore();
		StringBuilder html = page(model.getTitle()).append("<p><a href=\"../index.html\">Index</a></p>\n<h1>")
				.append(esc(model.getTitle())).append("</h1>\n<p>Type: ").append(esc(model.getTypeID())).append("</p>\n");
		Map<Long, String> titles = new HashMap<>();
		List<Long> documentIds = new ArrayList<>(model.findDocumentIDs());
		html.append("<h2>Symbols</h2>\n<table border=\"1\">\n<tr><th>Title</th><th>Type</th><th>Breakdown</th></tr>\n");
		for (MTCompleteVertex vertex : model.getVertices()) {
			MTCompleteSymbol symbol = vertex.getSymbol();
			if (titles.put(symbol.getID(), symbol.getTitle()) != null) {
				continue;
			}
			documentIds.addAll(symbol.findDocumentIDs());
			long breakdown = symbol.getBreakdownModelID();
			html.append("<tr><td>").append(esc(symbol.getTitle())).append("</td><td>").append(esc(symbol.getTypeID()))
					.append("</td><td>");
			if (published.containsKey(breakdown)) {
				html.append("<a href=\"").append(breakdown).append(".html\">").append(esc(published.get(breakdown))).append("</a>");
			}
			html.append("</td></tr>\n");
		}
		html.append("</table>\n");
		if (Boolean.parseBoolean(settings.getProperty("edges"))) {
			html.append("<h2>Edges</h2>\n<ul>\n");
			for (MTEdgeHeader edge : model.getEdges()) {
				html.append("<li>").append(esc(titles.get(edge.getFromSymbolID()))).append(" &rarr; ")
						.append(esc(titles.get(edge.getToSymbolID()))).append(" (").append(esc(edge.getTypeID())).append(")</li>\n");
			}
			html.append("</ul>\n");
		}
		if (Boolean.parseBoolean(settings.getProperty("documents")) && !documentIds.isEmpty()) {
			html.append("<h2>Documents</h2>\n");
			for (MTDocumentHeader doc : store.getDocumentStore().findDocumentHeaders(documentIds.stream().distinct().toList())) {
				html.append("<h3>").append(esc(doc.getTitle())).append("</h3>\n<p>").append(esc(doc.getContent())).append("</p>\n");
			}
		}
		return html.append("</body></html>\n").toString();
	}

	private static StringBuilder page(String title) {
		return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(title))
				.append("</title></head>\n<body>\n");
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Properties settings(PublishProfile profile) {
		Properties settings = new Properties();
		try {
			settings.load(new ByteArrayInputStream(profile.getProfileData()));
		} catch (IOException ex) {
			throw new PublishProfileException("Unreadable profile " + profile.getTitle(), ex);
		}
		return settings;
	}

	private static byte[] toBytes(Properties settings) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			settings.store(out, null);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		return out.toByteArray();
	}
}
