/*
 * Renders caller-supplied HTML into a PDF file by loading it into a WebView created for the job
 * and driving that view's print adapter through layout and write. render admits one RenderJob at a
 * time. The job opens the output file, loads the markup, prints once the page has loaded, and ends
 * in settle, which tears everything down and resolves the invoke. cancel stops the running job and
 * records a generation threshold that refuses older renders.
 */
package md.myne.pdfexport;

import android.app.Activity;
import android.graphics.Color;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.LayoutResultForwarder;
import android.print.WriteResultForwarder;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

@TauriPlugin
public final class PdfExportPlugin extends Plugin {
	public static final String CANCELLED = "cancelled";
	public static final long TIMEOUT_MS = 20_000L;
	/**
	 * MARGIN_MILS below works out as 24 * 1000 / 72 = 24000 / 72, which integer division truncates
	 * to 333.
	 */
	public static final int MARGIN_PT = 24;
	/** 24 pt margins in mils. */
	public static final int MARGIN_MILS = 24 * 1000 / 72;
	/** Fixed print resolution in DPI. */
	public static final int PRINT_DPI = 600;
	public static final String RESOLUTION_ID = "myne-pdf";

	private final Activity activity;
	/** The running export; another render while it is set is answered with "busy". */
	private RenderJob active;
	/** Generation from the last cancel; renders with a lower generation are refused. */
	private long cancelledBelow;

	public PdfExportPlugin(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Every render reply has this shape; failures resolve too rather than reject, with "rendered"
	 * false and an "error" string.
	 */
	private JSObject outcome(boolean rendered, int pages, String error) {
		JSObject response = new JSObject();
		response.put("rendered", rendered);
		response.put("pages", pages);
		if (error != null) {
			response.put("error", error);
		}
		return response;
	}

	private JSObject cancelledOutcome(boolean wasRendering) {
		JSObject response = new JSObject();
		response.put(CANCELLED, wasRendering);
		return response;
	}

	@Command
	public void render(Invoke invoke) {
		RenderArgs args = invoke.parseArgs(RenderArgs.class);
		activity.runOnUiThread(() -> {
			// Example: after a cancel with generation 5, a render with 4 is answered "cancelled"
			// while 5 or higher may run; before any cancel the threshold is 0.
			if (args.getGeneration() < cancelledBelow) {
				invoke.resolve(outcome(false, 0, CANCELLED));
				return;
			}
			if (active != null) {
				invoke.resolve(outcome(false, 0, "busy"));
				return;
			}
			// active must be set before start: a failing start settles at once and clears active,
			// whereas in the other order the dead job would stay active and every later render
			// would get "busy".
			active = new RenderJob(args, invoke);
			active.start();
		});
	}

	@Command
	public void cancel(Invoke invoke) {
		CancelArgs args = invoke.parseArgs(CancelArgs.class);
		activity.runOnUiThread(() -> {
			cancelledBelow = args.getGeneration();
			if (active == null) {
				invoke.resolve(cancelledOutcome(false));
				return;
			}
			active.cancel();
			invoke.resolve(cancelledOutcome(true));
		});
	}

	public final class RenderJob {
		private final RenderArgs args;
		private final Invoke invoke;
		/** One-shot: rendering can end in exactly one outcome. */
		final AtomicBoolean settled = new AtomicBoolean(false);
		/**
		 * Each job owns this Handler, so settle's removeCallbacksAndMessages(null) drops only this
		 * job's timeout and queued steps.
		 */
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		private WebView webView;
		private ParcelFileDescriptor destination;
		private android.os.CancellationSignal cancellation;
		private File file;

		public RenderJob(RenderArgs args, Invoke invoke) {
			this.args = args;
			this.invoke = invoke;
		}

		/** Every terminal path funnels here; teardown clears all pipeline refs. */
		private void settle(boolean rendered, int pages, String error) {
			// The first of success, failure, timeout or cancel wins; any later settle returns here
			// without effect.
			if (!settled.compareAndSet(false, true)) {
				return;
			}
			mainHandler.removeCallbacksAndMessages(null);
			if (webView != null) {
				// A plain client replaces the one with onPageFinished, so a late load event
				// schedules no print on the destroyed view.
				webView.setWebViewClient(new WebViewClient());
				webView.destroy();
			}
			webView = null;
			cancellation = null;
			try {
				if (destination != null) {
					destination.close();
				}
			} catch (Exception ignored) {
			}
			destination = null;
			// A failed or cancelled job deletes the file it opened, which may be partly written;
			// deletion errors are ignored.
			if (!rendered) {
				try {
					if (file != null) {
						file.delete();
					}
				} catch (Exception ignored) {
				}
			}
			file = null;
			active = null;
			invoke.resolve(outcome(rendered, pages, error));
		}

		public void cancel() {
			try {
				if (cancellation != null) {
					cancellation.cancel();
				}
			} catch (Exception ignored) {
			}
			settle(false, 0, CANCELLED);
		}

		public void start() {
			// file is set before opening so the failure path's settle can delete it; MODE_TRUNCATE
			// empties any existing file, and an open failure reports the exception's simple class
			// name, such as "FileNotFoundException".
			file = new File(args.getPath());
			ParcelFileDescriptor descriptor;
			try {
				descriptor = ParcelFileDescriptor.open(
					file,
					ParcelFileDescriptor.MODE_READ_WRITE
						| ParcelFileDescriptor.MODE_CREATE
						| ParcelFileDescriptor.MODE_TRUNCATE
				);
			} catch (Exception e) {
				settle(false, 0, e.getClass().getSimpleName());
				return;
			}
			destination = descriptor;

			WebView webView = new WebView(activity);
			this.webView = webView;
			// Opaque white page behind the document.
			webView.setBackgroundColor(Color.WHITE);
			WebSettings settings = webView.getSettings();
			// Scripts, network loads, file and content URLs, DOM storage and databases are
			// switched off, so the page lays out from the given markup alone.
			settings.setJavaScriptEnabled(false);
			settings.setBlockNetworkLoads(true);
			settings.setAllowFileAccess(false);
			settings.setAllowContentAccess(false);
			settings.setDomStorageEnabled(false);
			settings.setDatabaseEnabled(false);
			settings.setSupportZoom(false);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Print on the main thread unless the job has already settled.
					mainHandler.post(() -> {
						// This catches a timeout or cancel that lands between the load event and
						// this posted step.
						if (!settled.get()) {
							printDocument(webView, descriptor);
						}
					});
				}
			});

			// Posted before loading starts, so a load that never finishes still ends the job.
			mainHandler.postDelayed(
				() -> settle(false, 0, "timeout"),
				TIMEOUT_MS
			);
			webView.loadDataWithBaseURL(
				null,
				args.getHtml(),
				"text/html",
				"utf-8",
				null
			);
		}

		void printDocument(
			WebView view,
			ParcelFileDescriptor descriptor
		) {
			PrintAttributes attributes = new PrintAttributes.Builder()
				.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(
					new PrintAttributes.Resolution(
						RESOLUTION_ID,
						RESOLUTION_ID,
						PRINT_DPI,
						PRINT_DPI
					)
				)
				.setMinMargins(
					new PrintAttributes.Margins(
						MARGIN_MILS,
						MARGIN_MILS,
						MARGIN_MILS,
						MARGIN_MILS
					)
				)
				.build();
			PrintDocumentAdapter adapter;
			try {
				adapter = view.createPrintDocumentAdapter(args.getTitle());
			} catch (Exception e) {
				settle(false, 0, e.getClass().getSimpleName());
				return;
			}
			android.os.CancellationSignal signal =
				new android.os.CancellationSignal();
			// Stored before layout so a cancel during layout or write reaches the adapter through
			// this signal; until then cancel simply settles.
			cancellation = signal;
			adapter.onStart();
			// The first lambda writes all pages to the same descriptor; the other two end the job
			// as "layout-failed" or "layout-cancelled" through mainHandler.
			adapter.onLayout(
				null,
				attributes,
				signal,
				new LayoutResultForwarder(
					(info, changed) -> {
						adapter.onWrite(
							new PageRange[] { PageRange.ALL_PAGES },
							descriptor,
							signal,
							new WriteResultForwarder(
								ranges -> {
									// Sum the pages of the written ranges.
									int count = 0;
									// Example: ranges 0–2 and 4–4 count as 3 + 1 = 4 pages; a null
									// array counts 0, which finish turns into "no-pages". ALL_PAGES,
									// which a WebView reports back, counts the layout's pages, or one
									// where the layout gave no count.
									if (ranges != null) {
										for (PageRange range : ranges) {
											count += range.equals(PageRange.ALL_PAGES)
												? Math.max(1, info.getPageCount())
												: range.getEnd() - range.getStart() + 1;
										}
									}
									final int pageCount = count;
									mainHandler.post(() -> finish(adapter, pageCount));
									return Unit.INSTANCE;
								},
								error -> {
									String message = error != null ? error.toString() : null;
									mainHandler.post(() -> settle(
										false,
										0,
										message == null || message.isEmpty() ? "write-failed" : message
									));
									return Unit.INSTANCE;
								},
								() -> {
									mainHandler.post(
										() -> settle(false, 0, "write-cancelled")
									);
									return Unit.INSTANCE;
								}
							)
						);
						return Unit.INSTANCE;
					},
					error -> {
						mainHandler.post(() -> settle(false, 0, "layout-failed"));
						return Unit.INSTANCE;
					},
					() -> {
						mainHandler.post(() -> settle(false, 0, "layout-cancelled"));
						return Unit.INSTANCE;
					}
				),
				null
			);
		}

		private void finish(PrintDocumentAdapter adapter, int pages) {
			adapter.onFinish();
			// Zero pages counts as failure, so settle deletes the file.
			if (pages <= 0) {
				settle(false, 0, "no-pages");
			} else {
				settle(true, pages, null);
			}
		}
	}
}
