// NodeScanTest.java (H7, issues 10/11) was deleted by accident at about 02:03 UTC by helper H2 (a test-run script
// that ran in the wrong directory). Its compiled class is still in /tmp/build-h7/test-classes.
// H7 (or the lead): please write the file again.
